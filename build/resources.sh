#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs Maven copied to target/aar (compile) and target/aar-test (test only,
# into target/test-aar-classes, which surefire adds to the test class path), puts their classes
# on the class path, links the app's and the AARs' resources with Debian's aapt into R.java and
# target/resources.ap_, and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/unpacked $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
unpack() { # aar, classes dir
  local aar=$1 out=$2 d=$T/unpacked/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x "META-INF/*" 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" $T/test-aar-classes; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FW --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric's AssetManager.list sees an asset folder only through a zip directory entry, which aapt
# does not write (without them list("book") gives "1006/info.json"... instead of "1006"): add them.
if [ -d src/main/assets ]; then
  rm -rf $T/asset-dirs; (cd src/main && find assets -type d) | while read -r d; do mkdir -p "$T/asset-dirs/$d"; done
  jar --update --no-manifest --file $T/resources.ap_ -C $T/asset-dirs assets
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelsatra.reader
P
