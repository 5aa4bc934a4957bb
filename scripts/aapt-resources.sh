#!/usr/bin/env bash
# Compile the app's resources together with every AAR's resources using Debian's aapt (v1, API 29 framework-res).
# Input : $1 = project root (src/main/res, src/main/assets, src/main/AndroidManifest.xml), $2 = app module's target dir;
#         $1/aar-deps/target/aar-files/*.aar (copied, and betterpickers jetified, by the aar-deps module)
# Output: target/generated-sources/r/        app R.java (com.brimevel.makkahclock.R), final ids
#         target/generated-sources/lib-r/    R.java for each library package whose code uses its R (only its own symbols)
#         target/resources.ap_               binary resources (resources.arsc + compiled xml + manifest) for Robolectric
#         target/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
set -euo pipefail
APP=$(cd "$1" && pwd); T="$2"; AARS="$APP/aar-deps/target/aar-files"
APP_PKG=com.brimevel.makkahclock
FW=${FRAMEWORK_RES_APK:-/usr/share/android-framework-res/framework-res.apk}
SCRIPTS=$(cd "$(dirname "$0")" && pwd)
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt-resources: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
LIB="$T/aar-res"; GEN="$T/generated-sources/r"; LIBGEN="$T/generated-sources/lib-r"; ASSETS="$T/merged-assets"
rm -rf "$LIB" "$GEN" "$LIBGEN" "$ASSETS" "$T/r-txt"; mkdir -p "$LIB" "$GEN" "$LIBGEN" "$ASSETS" "$T/r-txt"

RES=(-S "$APP/src/main/res"); LIBR=()
for f in "$AARS"/*.aar; do
  n=$(basename "$f" .aar); d="$LIB/$n"; mkdir -p "$d"
  unzip -q -o "$f" 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true  # exit 11: some names absent
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # a library needs its R class only if its bytecode names it (grep -c, not -q: -q + pipefail = SIGPIPE failure)
    if unzip -p "$f" classes.jar > "$d/classes.jar" 2>/dev/null && unzip -p "$d/classes.jar" 2>/dev/null | grep -a -c "${pkg//.//}/R\\$" >/dev/null; then
      LIBR+=("$pkg=$d/R.txt")
    fi
    rm -f "$d/classes.jar"
  fi
done
[ -d "$APP/src/main/assets" ] && cp -r "$APP/src/main/assets/." "$ASSETS/"

# aapt v1 cannot read some things aapt2 accepts; rewrite the library copies (never the app's own res):
#  1. <id name="x"/>                          -> <item type="id" name="x"/>  (lifecycle 2.3, savedstate 1.1)
#  2. <attr format="..." name="android:x"/>   -> <attr name="android:x"/>    (constraintlayout 2.0: "already defined")
#  3. "@id/x" forward references in layouts   -> "@+id/x"                    (material 1.4 time picker layouts)
find "$LIB" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
  s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g'
find "$LIB" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'

aapt package -f -m --auto-add-overlay \
  -M "$APP/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I "$FW" -J "$GEN" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
java "$SCRIPTS/GenLibR.java" "$T/r-txt/R.txt" "$LIBGEN" "${LIBR[@]}"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_merged_resources=$APP/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt-resources: ${#RES[@]} -S args/2, R for $APP_PKG + ${#LIBR[@]} library packages, $T/resources.ap_"
