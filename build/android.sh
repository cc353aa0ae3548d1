#!/usr/bin/env bash
# Does for the Maven build what Maven can't do for Android code: puts each AAR's classes on the
# class path, makes R and the resource APK with Debian's aapt, builds the NativeImageProcessor
# stand-in library (stubs/native) and writes the config through which Robolectric finds the app.
# Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/native"

res=()
packages=()
for file in "$target"/aars/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then mkdir -p "$aar" && (cd "$aar" && jar xf "$file"); fi
  if [ -f "$aar/classes.jar" ]; then (cd "$target/classes" && jar xf "$aar/classes.jar"); fi
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

gcc -shared -fPIC -o "$target/native/libNativeImageProcessor.so" "$base/stubs/native/NativeImageProcessor.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=pritero.fdahb.fdskaho
PROPS
