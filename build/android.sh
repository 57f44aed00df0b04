#!/usr/bin/env bash
# Android's part of the Maven build (run by antrun in generate-sources):
# unpacks the AARs' classes, packages the resources with Debian's aapt into target/resources.ap_,
# compiles the libraries' R classes and writes Robolectric's test_config.properties.
set -euo pipefail
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/aapt-gen" && mkdir -p "$T/aar-x" "$T/aapt-gen" "$T/aapt" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-r"

unpack() { # aar, destination classes dir
  local x="$T/aar-x/$(basename "$1" .aar)"
  mkdir -p "$x" && unzip -qo "$1" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA'
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}

S=() PKGS=""
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  x="$T/aar-x/$(basename "$a" .aar)"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    find "$x/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
    S+=(-S "$x/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)"
  fi
done
for a in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

# Debian's framework-res.apk predates API 31's dataExtractionRules: aapt gets the manifest without it
# (Robolectric reads src/main/AndroidManifest.xml itself).
grep -v 'android:dataExtractionRules=' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f --auto-add-overlay --non-constant-id -M "$T/aapt/AndroidManifest.xml" -S src/main/res "${S[@]}" \
  -I "$FRAMEWORK" --extra-packages "${PKGS#:}" -m -J "$T/aapt-gen" -F "$T/resources.ap_"

# The app's R and Coil's R are committed in src/main/java with their ids pinned by res/values/public.xml.
rm -f "$T/aapt-gen/com/caldavia/laraai/R.java" "$T/aapt-gen/coil/base/R.java"
CORE_R="$T/aapt-gen/androidx/core/R.java"
if [ -f "$CORE_R" ]; then
  i=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$CORE_R" | head -n 1)
  [ -n "$i" ] && sed -i "0,/int ColorStateListItem_lStar/s//int ColorStateListItem_android_lStar = $i;\n    public static int ColorStateListItem_lStar/" "$CORE_R"
fi
find "$T/aapt-gen" -name R.java > "$T/aar-r/sources.txt"
javac -nowarn -source 17 -target 17 -d "$T/classes" @"$T/aar-r/sources.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.caldavia.laraai
EOF
