#!/bin/bash
# Android steps of the Maven build (run by exec-maven-plugin; see pom.xml).
#
#   aapt.sh main AAR_LIST MANIFEST APP_RES AAR_DIR CLASSES_DIR GEN_DIR APK_OUT [ASSETS_DIR]
#     - AAR_LIST: file with the resolved .aar paths (maven-dependency-plugin build-classpath),
#     - extracts each AAR (Maven has no 'aar' unarchiver) into AAR_DIR/<name>,
#     - puts their classes.jar (+ libs/*.jar) contents into CLASSES_DIR (target/classes), which
#       kotlinc, javac and surefire all have on their classpath,
#     - compiles app res + every AAR's res with Debian's aapt (Android 10 era) against
#       /usr/share/android-framework-res/framework-res.apk,
#     - writes R.java for the app package and for every AAR package (classes.jar has no R),
#     - writes the binary resources apk for Robolectric (test_config.properties android_resource_apk).
#   aapt.sh test AAR_LIST MAIN_AAR_LIST AAR_DIR CLASSES_DIR
#     - test-only AARs (e.g. androidx.test:monitor from Robolectric): classes into target/test-classes.
set -euo pipefail
mode=$1; list=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if [ "$mode" = main ]; then
  manifest=$3; appres=$4; aarout=$5; classes=$6; gen=$7; apk=$8; assets=${9:-}; exclude=/dev/null
else
  exclude=$3; aarout=$4; classes=$5
fi
# build-classpath writes one line, ':'-separated
aars=$(tr ':' '\n' < "$list" | grep '\.aar$' | grep -vxF -f <(tr ':' '\n' < "$exclude") || true)
mkdir -p "$aarout" "$classes"
# A changed AAR set (version bump) leaves stale classes behind: start over.
stamp="$aarout/.aars"
if [ -f "$stamp" ] && [ "$(cat "$stamp")" != "$aars" ]; then
  echo "AAR set changed: wiping $aarout and $classes"; rm -rf "$aarout" "$classes"; mkdir -p "$aarout" "$classes"
fi
S=(); pk=()
for aar in $aars; do
  d="$aarout/$(basename "$aar" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && jar xf "$j"); fi
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    if [ -d "$d/res" ]; then
      # aapt (v1) does not know the <id name="x"/> shorthand that newer AARs use
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d/.done"
  fi
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ]; then pk+=("$p"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
done
echo "$aars" > "$stamp"
[ "$mode" = main ] || { echo "test AARs: $(echo $aars | wc -w)"; exit 0; }

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install android-framework-res" >&2; exit 1; }
extra=$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)
A=(); if [ -n "$assets" ] && [ -d "$assets" ]; then A=(-A "$assets"); fi
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"
# -S order = priority: app res first, then the AARs; --auto-add-overlay merges the rest
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$appres" "${S[@]}" "${A[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" -F "$apk"
echo "aapt: R.java for the app + $(echo "$extra" | tr ':' '\n' | wc -l) AAR packages; wrote $apk"
