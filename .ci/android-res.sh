#!/usr/bin/env bash
# Android AAR + resource step for a plain-Maven build (no Gradle, no Android SDK).
#
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin
# copy-dependencies has copied every AAR dependency to target/aars/main/*.aar (compile and
# runtime scope) and target/aars/test/*.aar (test scope). (unpack-dependencies can't do it:
# plexus-archiver has no unarchiver for the extension "aar".)
#
#  1. unzips each AAR into target/aars/{main,test}/<name>/;
#  2. jetifies (android.support.* -> androidx.*) the AARs built against the old support
#     library, as Gradle's android.enableJetifier=true would (SmartRefreshLayout 2.0.5, ucrop
#     2.2.0), with Jetify.java on JETIFIER_CLASSPATH;
#  3. unzips every AAR's classes.jar and libs/*.jar into target/aar-classes (test AARs into
#     target/aar-test-classes). Not into target/classes: kotlinc, when its -d directory is
#     also on its class path, then fails to resolve nested classes found there
#     ("Cannot access 'androidx.core.app.TaskStackBuilder.SupportParentable'");
#  4. merges the <application> children of the libraries' manifests into the app's manifest
#     (target/android/AndroidManifest.xml; ${applicationId} replaced by the app package),
#     a crude stand-in for Gradle's manifest merger;
#  5. runs aapt (Debian package "aapt", Android 10) over src/main/res plus every AAR's res/,
#     against /usr/share/android-framework-res/framework-res.apk (Debian package
#     "android-framework-res"), writing R.java for the app package and every library package
#     into target/generated-sources/r and a resources APK to target/android/resources.apk;
#  6. merges src/main/assets and the AARs' assets/ into target/android/assets.
# Robolectric finds the APK, manifest and assets through
# src/test/resources/com/android/tools/test_config.properties (filtered by Maven).
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build dir}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AARS_MAIN="$TARGET/aars/main"
AARS_TEST="$TARGET/aars/test"
GEN="$TARGET/generated-sources/r"
OUT="$TARGET/android"
CLASSES_MAIN="$TARGET/aar-classes"
CLASSES_TEST="$TARGET/aar-test-classes"

rm -rf "$OUT" "$GEN" "$CLASSES_MAIN" "$CLASSES_TEST"
mkdir -p "$OUT/assets" "$GEN" "$CLASSES_MAIN" "$CLASSES_TEST"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)

# 1. unzip
unpack_aars() { # $1 = dir holding *.aar files
  local f
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    rm -rf "${f%.aar}"
    unzip -qo "$f" -d "${f%.aar}"
  done
}
unpack_aars "$AARS_MAIN"
unpack_aars "$AARS_TEST"

# 2. jetify the AARs whose code uses android/support/ classes it does not itself define
#    (androidx.core defines a few android.support.v4 classes on purpose: left alone), or
#    whose layouts name android.support widgets.
needs_jetifier() { # $1 = unpacked AAR dir
  local d=$1 refs=0 defs=0
  if [ -f "$d/classes.jar" ]; then
    refs=$(unzip -p "$d/classes.jar" | grep -ac 'android/support/' || true)
    defs=$(unzip -Z1 "$d/classes.jar" | grep -c '^android/support/' || true)
  fi
  if [ "$refs" -gt 0 ] && [ "$defs" -eq 0 ]; then return 0; fi
  if [ -d "$d/res" ] && grep -rqa '<android\.support\.' "$d/res"; then return 0; fi
  return 1
}
jet_args=()
for dir in "$AARS_MAIN" "$AARS_TEST"; do
  [ -d "$dir" ] || continue
  for f in "$dir"/*.aar; do
    [ -f "$f" ] || continue
    if needs_jetifier "${f%.aar}"; then jet_args+=("$f" "${f%.aar}.jetified.aar"); fi
  done
done
if [ ${#jet_args[@]} -gt 0 ]; then
  [ -n "${JETIFIER_CLASSPATH:-}" ] || { echo "android-res.sh: JETIFIER_CLASSPATH not set" >&2; exit 1; }
  java -cp "$JETIFIER_CLASSPATH" "$BASEDIR/.ci/Jetify.java" "${jet_args[@]}"
  for ((i = 0; i < ${#jet_args[@]}; i += 2)); do
    src=${jet_args[i]}; out=${jet_args[i+1]}
    mv "$out" "$src"
    rm -rf "${src%.aar}"
    unzip -qo "$src" -d "${src%.aar}"
  done
fi

# 3. classes
unpack_jars() { # $1 = dir of unpacked AARs, $2 = destination class dir
  local aar jar
  [ -d "$1" ] || return 0
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$2"
    done
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}
unpack_jars "$AARS_MAIN" "$CLASSES_MAIN"
unpack_jars "$AARS_TEST" "$CLASSES_TEST"

# 4. manifest: the app's, plus the libraries' <application> children
lib_components="$OUT/lib-components.xml"
: > "$lib_components"
res_args=(-S "$APP_RES" -S "$BASEDIR/stubs/res")
packages=()
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS"/. "$OUT/assets"/
if [ -d "$AARS_MAIN" ]; then
  for aar in "$AARS_MAIN"/*/; do
    aar=${aar%/}
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
    if [ -f "$aar/AndroidManifest.xml" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
      if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then packages+=("$pkg"); fi
      awk '
        /<application[ >]/ && !/\/>/ { inapp = 1; if ($0 ~ />/) { opened = 1 } ; next }
        inapp && !opened { if ($0 ~ />/) opened = 1; next }
        /<\/application>/ { inapp = 0; opened = 0; next }
        inapp && opened { print }
      ' "$aar/AndroidManifest.xml" >> "$lib_components"
    fi
    if [ -d "$aar/assets" ]; then cp -r "$aar/assets"/. "$OUT/assets"/; fi
  done
fi
sed -i "s/\${applicationId}/$app_pkg/g" "$lib_components"
awk -v comp="$lib_components" '
  /<\/application>/ { while ((getline line < comp) > 0) print line }
  { print }
' "$MANIFEST" > "$OUT/AndroidManifest.xml"
grep -q 'xmlns:tools=' "$OUT/AndroidManifest.xml" ||
  sed -i '0,/<manifest /s//<manifest xmlns:tools="http:\/\/schemas.android.com\/tools" /' "$OUT/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# 5. aapt: R.java for every package + resources APK
aapt_cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$OUT/AndroidManifest.xml"
  -I "$FRAMEWORK_RES"
  "${res_args[@]}"
  -A "$OUT/assets"
  -J "$GEN"
  --extra-packages "$extra"
  -F "$OUT/resources.apk")
printf '%q ' "${aapt_cmd[@]}" > "$OUT/aapt-command.txt"
"${aapt_cmd[@]}"

echo "android-res.sh: jetified $(( ${#jet_args[@]} / 2 )) AARs; R for $app_pkg + $(echo "$extra" | tr ':' '\n' | grep -c .) library packages; $(( ${#res_args[@]} / 2 )) res dirs; $OUT/resources.apk"
