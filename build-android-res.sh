#!/bin/bash
# Android resource step for a plain Maven build (called by exec-maven-plugin in generate-sources).
# Input: <build directory>/aar/main.list and target/aar/test.list, written by maven-dependency-plugin
# build-classpath (includeTypes=aar): the resolved AAR files, joined by ':'.
#  1. unpacks each AAR into target/aar/main/<file>/ (test-only ones into target/aar/test/),
#     rewriting the aapt2-only XML forms that aapt v1 rejects;
#  2. puts each AAR's classes.jar (+ libs/*.jar) contents into target/classes (test-only
#     AARs: target/test-classes), so javac and surefire see them;
#  3. runs aapt v1 once: R.java for the app package and for every library package that has
#     resource symbols (--extra-packages), and the binary resources apk for Robolectric;
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=${1:?usage: build-android-res.sh <project basedir> [build directory]}
cd "$BASE"
T=${2:-$PWD/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$PWD/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
OUT=$T/android
TESTCFG=$T/generated-test-resources/android/com/android/tools

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

list() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # (the file has no final newline)

N=0
unpack() {                      # $1 = .aar file, $2 = parent dir; prints the unpacked dir
  local d="$2/$N-$(basename "$1" .aar)"   # numbered: artifactId-version is not unique across groups
  mkdir -p "$d" && (cd "$d" && jar xf "$1")
  if [ -d "$d/res" ]; then
    # AARs are built by aapt2; aapt v1 rejects:
    #  "@id/x" naming an id declared later in the same file  -> "@+id/x"
    #  <id name="x"/>                                         -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> in declare-styleable -> <attr name="android:x"/>
    find "$d/res" -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  fi
  echo "$d"
}

classes_into() {                # $1 = unpacked AAR dir, $2 = class output dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
  done
}

rm -rf "$T/aar/main" "$T/aar/test" "$GEN"
mkdir -p "$T/aar/main" "$T/aar/test" "$T/classes" "$T/test-classes" "$GEN" "$OUT" "$TESTCFG"

MAIN_DIRS=()
while read -r f; do
  N=$((N+1)); d=$(unpack "$f" "$T/aar/main"); MAIN_DIRS+=("$d"); classes_into "$d" "$T/classes"
done < <(list "$T/aar/main.list")
while read -r f; do             # includeScope=test lists the main AARs too: skip those
  grep -qxF "$f" <(list "$T/aar/main.list") && continue
  N=$((N+1)); d=$(unpack "$f" "$T/aar/test"); classes_into "$d" "$T/test-classes"
done < <(list "$T/aar/test.list")
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

# aapt: the app's res first (first -S wins), then every AAR's res/ in dependency order
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$MANIFEST")
RES_ARGS=()
[ -d src/main/res ] && RES_ARGS+=(-S "$PWD/src/main/res")
EXTRA=()
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then    # the library's code reads its own R class
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && EXTRA+=("$p")
  fi
done
EXTRA_LIST=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS+=(-A "$PWD/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA_LIST" \
  --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Robolectric's build-system config (read by org.robolectric.internal.DefaultManifestFactory)
cat > "$TESTCFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "build-android-res: ${#MAIN_DIRS[@]} AARs; R for $APP_PKG + ${#EXTRA[@]} library packages; $OUT/resources.ap_"
