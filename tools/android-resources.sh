#!/usr/bin/env bash
# Builds what the Android Gradle plugin would, with Debian's aapt, for a Maven build:
#  1. puts the classes of every unpacked AAR (classes.jar and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test AARs), so that javac and
#     surefire see them (Maven puts no AAR on a class path);
#  2. runs aapt over src/main/res plus every AAR's res/ to write R.java for the app
#     package and for each library package (same ids everywhere), and packages the
#     compiled resources, the manifest and src/main/assets into an apk for Robolectric;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads.
# Called by exec-maven-plugin in generate-sources, with the project's base directory.
set -euo pipefail

BASE="${1:?usage: android-resources.sh BASEDIR}"
cd "$BASE"

T=target
AAR_MAIN=$T/aar/main          # .aar files copied by maven-dependency-plugin copy-dependencies
AAR_TEST=$T/aar/test          # (repository layout: group/artifact/version/artifact-version.aar)
GEN=$T/generated-sources/r
OUT=$T/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p $T/classes $T/test-classes/com/android/tools "$GEN" "$OUT"

# unzip each .aar beside itself, into a folder of the same name without .aar
for aar in $(find $AAR_MAIN $AAR_TEST -name '*.aar' 2>/dev/null); do
  dir=${aar%.aar}
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir" && touch "$dir/AndroidManifest.xml"
  fi
done

# AAR roots are the folders holding an AndroidManifest.xml
aar_roots() { [ -d "$1" ] && find "$1" -name AndroidManifest.xml -printf '%h\n' | sort; return 0; }

# 1. classes; the files put there last time are removed first (a library may have gone)
extract_classes() { # $1 = AAR folder, $2 = destination, $3 = list of the files written
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]   # 11: jar holds only META-INF
    unzip -Z1 "$jar" -x 'META-INF/*' 2>/dev/null | grep -v '/$' | sed "s|^|$2/|" >> "$3" || true
  done
}
for scope in main test; do
  list=$T/aar-$scope-classes.txt
  [ -f $list ] && xargs -r rm -f < $list && rm -f $list
  touch $list
done
for d in $(aar_roots $AAR_MAIN); do extract_classes "$d" $T/classes $T/aar-main-classes.txt; done
for d in $(aar_roots $AAR_TEST); do extract_classes "$d" $T/test-classes $T/aar-test-classes.txt; done

# 2. resources: app first (it wins), then each library that has resources
RES_ARGS=(-S src/main/res)
PKGS=()
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS+=(-A src/main/assets)
for d in $(aar_roots $AAR_MAIN); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN" && mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
set +x

# 3. Robolectric's build-system properties (the keys the Android Gradle plugin writes)
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$OUT/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
EOF
echo "R.java written for $APP_PKG and ${#PKGS[@]} library packages; resources in $OUT/resources.ap_"
