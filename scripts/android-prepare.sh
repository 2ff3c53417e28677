#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Needs Debian's aapt + android-framework-res.
#  1. explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#  2. unpacks their classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. copies src/main/res and every AAR's res to target/res/ and rewrites the few aapt2-only forms
#     that Debian's aapt (aapt1) rejects (see sanitize below)
#  4. aapt: compiles them into one resource package (target/app-resources.ap_) and writes R.java for
#     the app package and, via --extra-packages, for every AAR package
#  5. javac: compiles the R classes into target/classes (Kotlin then sees them on its class path)
#  6. writes com/android/tools/test_config.properties so Robolectric loads the resource package
#  0. copies src/main/java, less the files listed in build-excludes.txt, to target/app-src (the source root)
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. the compiled sources: src/main/java less build-excludes.txt (paths relative to src/main/java)
APP_SRC=$TARGET/app-src
rm -rf "$APP_SRC"; cp -r "$BASEDIR/src/main/java" "$APP_SRC"
if [ -f "$BASEDIR/build-excludes.txt" ]; then
  { grep -v '^[[:space:]]*\(#\|$\)' "$BASEDIR/build-excludes.txt" || true; } | while read -r f; do rm -f "$APP_SRC/$f"; done
fi

EXPLODED=$TARGET/aar-exploded
RES=$TARGET/res
GEN=$TARGET/generated-sources/r
APK=$TARGET/app-resources.ap_
rm -rf "$EXPLODED" "$RES" "$GEN" "$APK"
mkdir -p "$EXPLODED" "$RES" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# Debian's aapt (aapt1, framework API 29) rejects forms that aapt2 (so AGP-built AARs) accept:
#  - res/*-v31 .. -v39 folders (they use @android:color/system_* etc. of API 31+)  -> dropped
#  - forward reference "@id/x" to an id declared further down a layout            -> "@+id/x"
#  - <id name="x"/> in values                                     -> <item type="id" name="x"/>
#  - <attr name="android:foo" format="..."/> in a styleable       -> no format (it redefined the attr)
#  - <dimen name="x">30%</dimen> (a fraction)                     -> <item type="dimen" format="fraction">
# Not handled (so not usable here): <macro> (material >= 1.7), android:lStar (androidx.core >= 1.7).
sanitize() {
  find "$1" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[1-9][^/]*' -exec rm -rf {} +
  find "$1" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
}

cp -r "$APP_RES" "$RES/app"
sanitize "$RES/app"
res_args=(-S "$RES/app")
declare -A seen_pkg=()
extra_pkgs=()

explode() { # $1 = aar file, $2 = directory that receives the classes, $3 = main|test
  local aar=$1 classes=$2 kind=$3 name dir pkg
  name=$(basename "$aar" .aar)
  # the test set (includeScope=test) repeats the main AARs: only test-only ones go to test-classes
  if [ "$kind" = test ] && [ -f "$TARGET/aar/main/$name.aar" ]; then return 0; fi
  dir=$EXPLODED/$kind/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # Keep META-INF/*.kotlin_module (Kotlin needs it for top-level functions); skip the jar manifest.
  # (unzip exits 1 on mere warnings, e.g. the empty classes.jar of some SDK AARs)
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes" || [ $? -eq 1 ]; fi
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do unzip -q -o "$j" -d "$classes" || [ $? -eq 1 ]; done
  fi
  [ "$kind" = main ] || return 0
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$RES/$name"
    sanitize "$RES/$name"
    res_args+=(-S "$RES/$name")
  fi
  # A library whose R.txt lists resources has code that reads its own <package>.R at run time.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -z "${seen_pkg[$pkg]:-}" ]; then
      seen_pkg[$pkg]=1; extra_pkgs+=("$pkg")
    fi
  fi
}

shopt -s nullglob
n_main=0; n_test=0
for aar in "$TARGET"/aar/main/*.aar; do explode "$aar" "$TARGET/classes" main; n_main=$((n_main + 1)); done
for aar in "$TARGET"/aar/test/*.aar; do
  [ -f "$TARGET/aar/main/$(basename "$aar")" ] || n_test=$((n_test + 1))
  explode "$aar" "$TARGET/test-classes" test
done
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# The code also reads com.sdk.cp.R.id.{time,title} (ids the app's layouts declare).
extra_pkgs+=(com.sdk.cp)

extra=$(IFS=:; echo "${extra_pkgs[*]}")

# -S order = overlay priority (first wins): the app's res, then the libraries' (alphabetical).
# aapt1 knows only API 29's foreground service types ("health" is API 34): it gets the manifest without them.
sed 's/ android:foregroundServiceType="[^"]*"//' "$MANIFEST" > "$RES/AndroidManifest.xml"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$RES/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$APK"

# Assets go in stored (uncompressed, as openFd needs), with UTF-8 names: aapt1 refuses their non-ASCII names.
if [ -d "$APP_ASSETS" ]; then
  python3 - "$APK" "$APP_ASSETS" <<'PY'
import os, sys, zipfile
apk, assets = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(apk, "a", zipfile.ZIP_STORED) as z:
    for root, _, files in os.walk(assets):
        for f in sorted(files):
            path = os.path.join(root, f)
            z.write(path, "assets/" + os.path.relpath(path, assets))
PY
fi

# R classes -> target/classes (plain javac: fast, and Kotlin then reads them as class files).
find "$GEN" -name R.java > "$TARGET/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$TARGET/classes" @"$TARGET/r-sources.txt" 2> "$TARGET/r-javac.log" \
  || { cat "$TARGET/r-javac.log" >&2; echo "android-prepare: R classes did not compile" >&2; exit 1; }

# Robolectric (binary resources mode) finds this file on the test class path.
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PACKAGE
EOF
echo "android-prepare: $n_main main AARs, $n_test test-only AARs, R for $APP_PACKAGE + ${#extra_pkgs[@]} library packages, resources in $APK"
