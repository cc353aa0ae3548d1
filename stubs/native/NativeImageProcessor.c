/* Stand-in for the photo filter library's native "NativeImageProcessor" library, which is not
   served: EffectEditingScreen loads it by name. The filters in stubs/com/zomato do their work in
   Java, so the library holds nothing. */
