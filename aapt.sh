#!/bin/sh
# Runs in generate-sources (from pom.xml, cwd = project dir) after maven-dependency-plugin
# copied the AARs to target/aar (compile scope) and target/test-aar (test scope).
# 1. unpacks each AAR and extracts its classes.jar (+ libs/*.jar) into target/classes (main)
#    or target/test-classes (test);
# 2. compiles app + AAR resources with Debian's aapt: R.java for the app package and for every
#    AAR package, plus target/resources.ap_ (resources.arsc, manifest, assets);
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -e
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"
# unaar AAR_FILE CLASSES_DIR: unzip the AAR next to itself, extract its jars into CLASSES_DIR
unaar() {
  d="${1%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done; true
}
RES="" PKGS=""
for a in "$T"/aar/*.aar; do
  unaar "$a" "$T/classes"; d="${a%.aar}"
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt1 does not know the <id name=".."/> shorthand (aapt2-only)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  PKGS="$PKGS${PKGS:+:}$p"
done
for a in "$T"/test-aar/*.aar; do [ -f "$a" ] && unaar "$a" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/aapt" \
  ${PKGS:+--extra-packages $PKGS} -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
