/*
 * Lets the user type text, choose its colour from the colorcode resource array and its font from
 * the typeface asset folder, shows a live preview, and returns the choice as an activity result.
 * The adapters' click handlers write the shared selection fields (selectedColorPos, textColor,
 * fontPos, fontPath) and update the preview, and the done button reads those fields into the
 * result intent. When EffectEditingScreen.isChildActivityOpen is set, onCreate preloads an
 * existing text from the intent extras and the result echoes its id back. After any tool tap, at
 * most one of input, colour list and font list is visible.
 */
package pritero.fdahb.fdskaho.screen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.R;

/**
 * Handles its five buttons in one switch; taps on colour and font items go through the adapters'
 * own listeners instead.
 */
public class TypefaceScreen extends AppCompatActivity implements View.OnClickListener {

    ColorAdapter colorAdapter;
    ImageView colorButton;
    int[] colors;

    RecyclerView colorRecycler;
    String currentText;
    ImageView doneButton;

    ImageView backButton;
    ImageView editTextButton;
    EditText textInput;
    int textId;

    FontAdapter fontAdapter;
    /**
     * Asset-relative font paths such as "typeface/font_01.ttf", filled by loadFontAssets; the font
     * adapter shows this same list object, and fontPos indexes into it.
     */
    ArrayList<String> fontNames = new ArrayList();
    RecyclerView fontRecycler;
    /**
     * Returned as TEXTSTYLE if no font is tapped and no text was preloaded.
     */
    String fontPath = "typeface/font_01.ttf";
    /**
     * Index into fontNames of the chosen font; starting at 0 highlights the first font item.
     */
    int fontPos = 0;
    /**
     * Visibility flags for the input, the colour list and the font list; onClick changes each
     * together with its view's visibility and its button's pressed or unpressed image.
     */
    boolean editTextVisible = true;
    boolean colorPanelVisible = false;
    boolean stylePanelVisible = false;
    ArrayList<String> fontUris = new ArrayList();
    TextView previewText;
    /**
     * A value of -1 means no swatch is highlighted; only a swatch tap sets it.
     */
    int selectedColorPos = -1;
    /**
     * MEASURED_STATE_MASK is 0xFF000000, which as a colour int is opaque black; this is the colour
     * returned when no swatch is tapped and no text was preloaded.
     */
    int textColor = ViewCompat.MEASURED_STATE_MASK;
    ImageView styleButton;

    /**
     * Shows one swatch per entry of the colour array; a tap selects that colour for the preview
     * and for the result.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
        int[] colors;

        public class ColorHolder extends RecyclerView.ViewHolder {
            public RelativeLayout colorContainer;
            public TextView colorSwatch;

            public ColorHolder(View v) {
                super(v);
                this.colorSwatch = (TextView) v.findViewById(R.id.colortxt);
                this.colorContainer = (RelativeLayout) v.findViewById(R.id.color_main);
            }
        }

        public ColorAdapter(int[] colors) {
            this.colors = colors;
        }

        public int getItemCount() {
            return this.colors.length;
        }

        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coloritem, parent, false));
        }

        public void onBindViewHolder(ColorHolder holder, final int position) {
            // SRC_IN keeps the swatch drawable's shape and fills it with this item's colour.
            holder.colorSwatch.getBackground().setColorFilter(this.colors[position], PorterDuff.Mode.SRC_IN);
            // The listener captures the bound position; notifyDataSetChanged then rebinds every
            // item, so the highlight moves to the tapped swatch and clears from the previous one.
            holder.colorSwatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TypefaceScreen.this.selectedColorPos = position;
                    TypefaceScreen.this.textColor = TypefaceScreen.this.colors[position];
                    TypefaceScreen.this.previewText.setTextColor(TypefaceScreen.this.colors[position]);
                    ColorAdapter.this.notifyDataSetChanged();
                }
            });
            // Only the item at selectedColorPos gets the color_box frame, and every other item is
            // reset to transparent, so a recycled holder never keeps an old frame.
            if (TypefaceScreen.this.selectedColorPos == position) {
                holder.colorContainer.setBackground(TypefaceScreen.this.getResources().getDrawable(R.drawable.color_box));
            } else {
                holder.colorContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {
        private List<String> fontPaths;

        public class FontHolder extends RecyclerView.ViewHolder {
            public TextView fontLabel;
            public RelativeLayout fontContainer;

            public FontHolder(View v) {
                super(v);
                this.fontLabel = (TextView) v.findViewById(R.id.ffont1);
                this.fontContainer = (RelativeLayout) v.findViewById(R.id.font_main);
            }
        }

        /**
         * Keeps the list it is given, not a copy; onCreate passes fontNames itself.
         */
        public FontAdapter(ArrayList<String> paths) {
            this.fontPaths = paths;
        }

        public int getItemCount() {
            return this.fontPaths.size();
        }

        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.typefaceitem, parent, false));
        }

        public void onBindViewHolder(FontHolder holder, final int position) {
            // Each label is drawn in its own font, which is created from assets again on every
            // bind.
            holder.fontLabel.setTypeface(Typeface.createFromAsset(TypefaceScreen.this.getApplication().getAssets(), this.fontPaths.get(position)));
            holder.fontLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TypefaceScreen.this.fontPos = position;
                    // fontPaths and fontNames are the same list, so the path stored here is the
                    // font this item was drawn with.
                    TypefaceScreen.this.fontPath = TypefaceScreen.this.fontNames.get(TypefaceScreen.this.fontPos).toString();
                    TypefaceScreen.this.previewText.setTypeface(Typeface.createFromAsset(TypefaceScreen.this.getAssets(), TypefaceScreen.this.fontNames.get(position)));
                    FontAdapter.this.notifyDataSetChanged();
                }
            });
            // The highlight follows fontPos; clearing the background on other items removes a
            // frame left on a recycled holder.
            if (TypefaceScreen.this.fontPos == position) {
                holder.fontContainer.setBackground(TypefaceScreen.this.getResources().getDrawable(R.drawable.color_box));
            } else {
                holder.fontContainer.setBackground(null);
            }
        }
    }

    private void loadFontAssets(String directory) {
        String[] fontList;
        this.fontNames.clear();
        this.fontUris.clear();
        try {
            fontList = getAssets().list(directory);
        } catch (IOException e) {
            e.printStackTrace();
            fontList = null;
        }
        for (int i = 0; i < fontList.length; i++) {
            this.fontUris.add("assets://" + directory + "/" + fontList[i]);
            this.fontNames.add(directory + "/" + fontList[i]);
        }
    }

    /**
     * Also reached from the on-screen back button through onClick.
     */
    public void onBackPressed() {
        // The caller receives no text.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btntypedone:
                // Empty input is rejected with a toast, and the screen stays open.
                if (this.textInput.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent doneIntent;
                // In edit mode the result also carries TEXTGETID, echoing the id received as
                // new_getid; otherwise the extras are the same without that id.
                if (EffectEditingScreen.isChildActivityOpen) {
                    doneIntent = new Intent();
                    doneIntent.putExtra("TEXT", this.textInput.getText().toString());
                    doneIntent.putExtra("TEXTCOLOR", this.textColor);
                    doneIntent.putExtra("TEXTSTYLE", this.fontPath);
                    doneIntent.putExtra("TEXTSTYLEPOS", this.fontPos);
                    doneIntent.putExtra("TEXTGETID", this.textId);
                } else {
                    doneIntent = new Intent();
                    doneIntent.putExtra("TEXT", this.textInput.getText().toString());
                    doneIntent.putExtra("TEXTCOLOR", this.textColor);
                    doneIntent.putExtra("TEXTSTYLE", this.fontPath);
                    Log.e("Font","name : "+this.fontPath);
                    doneIntent.putExtra("TEXTSTYLEPOS", this.fontPos);
                }
                // RESULT_OK with these extras is the only way text leaves this screen; the back
                // paths always return RESULT_CANCELED.
                setResult(RESULT_OK, doneIntent);
                finish();
                return;
            case R.id.btntypefaceback:
                onBackPressed();
                return;
            case R.id.edittext_img:
                // The three tool buttons are exclusive: each hides the other two panels first.
                // Tapping the active one again hides it, leaving no panel shown.
                this.colorPanelVisible = false;
                this.colorRecycler.setVisibility(View.GONE);
                this.colorButton.setImageResource(R.drawable.textcolor_unpresed);
                this.stylePanelVisible = false;
                this.fontRecycler.setVisibility(View.GONE);
                this.styleButton.setImageResource(R.drawable.textstyle_unpresed);
                if (this.editTextVisible) {
                    this.editTextVisible = false;
                    this.textInput.setVisibility(View.GONE);
                    this.editTextButton.setImageResource(R.drawable.edittext_unpresed);
                    return;
                }
                this.editTextVisible = true;
                this.textInput.setVisibility(View.VISIBLE);
                this.editTextButton.setImageResource(R.drawable.edittext_presed);
                return;
            case R.id.textcolor_img:
                this.editTextVisible = false;
                this.textInput.setVisibility(View.GONE);
                this.editTextButton.setImageResource(R.drawable.edittext_unpresed);
                this.stylePanelVisible = false;
                this.fontRecycler.setVisibility(View.GONE);
                this.styleButton.setImageResource(R.drawable.textstyle_unpresed);
                if (this.colorPanelVisible) {
                    this.colorPanelVisible = false;
                    this.colorRecycler.setVisibility(View.GONE);
                    this.colorButton.setImageResource(R.drawable.textcolor_unpresed);
                    return;
                }
                this.colorPanelVisible = true;
                this.colorRecycler.setVisibility(View.VISIBLE);
                this.colorButton.setImageResource(R.drawable.textcolor_presed);
                return;
            case R.id.texttype_img:
                this.editTextVisible = false;
                this.textInput.setVisibility(View.GONE);
                this.editTextButton.setImageResource(R.drawable.edittext_unpresed);
                this.colorPanelVisible = false;
                this.colorRecycler.setVisibility(View.GONE);
                this.colorButton.setImageResource(R.drawable.textcolor_unpresed);
                if (this.stylePanelVisible) {
                    this.stylePanelVisible = false;
                    this.fontRecycler.setVisibility(View.GONE);
                    this.styleButton.setImageResource(R.drawable.textstyle_unpresed);
                    return;
                }
                this.stylePanelVisible = true;
                this.fontRecycler.setVisibility(View.VISIBLE);
                this.styleButton.setImageResource(R.drawable.textstyle_presed);
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.typefacescreenn);
        this.textInput = (EditText) findViewById(R.id.addeditext);
        this.previewText = (TextView) findViewById(R.id.txt_preview);
        this.editTextButton = (ImageView) findViewById(R.id.edittext_img);
        this.colorButton = (ImageView) findViewById(R.id.textcolor_img);
        this.styleButton = (ImageView) findViewById(R.id.texttype_img);
        this.colorRecycler = (RecyclerView) findViewById(R.id.color_view);
        this.fontRecycler = (RecyclerView) findViewById(R.id.typeface_view);
        this.backButton = (ImageView) findViewById(R.id.btntypefaceback);
        this.doneButton = (ImageView) findViewById(R.id.btntypedone);
        this.editTextButton.setOnClickListener(this);
        this.colorButton.setOnClickListener(this);
        this.styleButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        // The same array backs the adapter and the swatch click handler, which reads
        // TypefaceScreen.colors at the tapped position.
        this.colors = getResources().getIntArray(R.array.colorcode);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.colorRecycler.setLayoutManager(colorLayoutManager);
        this.colorAdapter = new ColorAdapter(this.colors);
        this.colorRecycler.setAdapter(this.colorAdapter);

        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.fontRecycler.setLayoutManager(fontLayoutManager);
        // Fonts are loaded before the adapter is built so it starts with the full list.
        loadFontAssets("typeface");
        this.fontAdapter = new FontAdapter(this.fontNames);
        this.fontRecycler.setAdapter(this.fontAdapter);

        // Edit mode restores text, colour and font from the launching intent. new_color arrives as
        // a string and is parsed to an int; for example "-16777216" gives opaque black.
        // new_fontpos must be a valid index into fontNames, because fontPath is read from it.
        // selectedColorPos is not restored, so no swatch is highlighted.
        if (EffectEditingScreen.isChildActivityOpen) {
            Bundle extras = getIntent().getExtras();
            String text = extras.getString("new_TEXT");
            String fontColor = extras.getString("new_color");
            this.fontPos = extras.getInt("new_fontpos");
            this.textColor = Integer.parseInt(fontColor);
            this.textId = extras.getInt("new_getid");
            this.previewText.setText(text);
            this.textInput.setText(text);
            this.previewText.setTextColor(Integer.parseInt(fontColor));
            this.fontPath = this.fontNames.get(this.fontPos).toString();
            this.previewText.setTypeface(Typeface.createFromAsset(getAssets(), this.fontPath));
            this.fontPos = this.fontPos;
            // Rebinds the font list so the frame moves to the restored fontPos.
            this.fontAdapter.notifyDataSetChanged();
        }
        // Every edit is copied into currentText and shown in the preview as the user types; the
        // result reads the input field itself, not currentText.
        this.textInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TypefaceScreen.this.currentText = TypefaceScreen.this.textInput.getText().toString();
                TypefaceScreen.this.previewText.setText(TypefaceScreen.this.currentText);
            }
        });
    }
}
