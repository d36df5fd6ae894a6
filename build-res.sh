#!/usr/bin/env bash
# Run by pom.xml before compiling: unpacks the AARs that Maven copied to target/aar (their classes
# into target/classes, test-only ones into target/test-classes), runs Debian's aapt over the app's
# and the AARs' resources (R.java and target/resources.ap_), and points Robolectric at them.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=(-S src/main/res)
pkgs=
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes
  case "$aar" in */test/*) [ -f "$t/aar/main/$name.aar" ] && continue; out=$t/test-classes;; esac
  x=$t/aar/x/$name
  rm -rf "$x"
  mkdir -p "$x" "$out"
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  [ "$out" = "$t/classes" ] || continue
  [ -d "$x/res" ] && res+=(-S "$x/res")
  pkgs+=:$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.belbefen.kb.skin.bpl
PROPS
