#!/usr/bin/env bash
# Called by the pom (maven-antrun-plugin, phase generate-sources):
#
#   android-res.sh <basedir> <build dir> <app package> [stub packages, ':'-separated]
#
# stubs/res (resources of the stand-ins in stubs/) is merged after the app's res/, and R is also
# written for each stub package given.
#
# Needs Debian's aapt + android-framework-res (apt-get install -y aapt android-framework-res)
# and unzip (or else the JDK's `jar`, slower). Inputs, written just before by maven-dependency-plugin:build-classpath:
#   <build>/aar/main-aars.txt  compile+runtime AAR files, Maven order, ':'-separated
#   <build>/aar/all-aars.txt   the same plus test-scope AARs
# It
#   1. explodes every AAR once into <build>/aar/exploded/<name>-<hash>/ and rewrites the few
#      aapt2-only constructs in its res/ that aapt1 rejects;
#   2. runs aapt once: R.java for the app package and for every library package that has
#      resources, and a resource apk (merged assets inside) for Robolectric;
#   3. writes <build>/aar/aar.properties: the classes.jar (+ libs/*.jar) of every AAR, for the
#      pom to put on the kotlinc/javac/surefire class paths;
#   4. writes <build>/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
mkdir -p "$2"
BUILD=$(cd "$2" && pwd)
APP_PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
EXPLODED=$AAR_DIR/exploded
mkdir -p "$EXPLODED" "$BUILD/classes" "$BUILD/test-classes"  # kotlinc warns about missing class path dirs

read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(read_list "$AAR_DIR/main-aars.txt")
mapfile -t ALL_AARS < <(read_list "$AAR_DIR/all-aars.txt")

fix_res() { # aapt2-only syntax found in AARs -> what aapt1 accepts
  local d=$1
  [ -d "$d/res" ] || return 0
  # <id name="x"/> shorthand, and format= on a re-declared android: attr in a declare-styleable
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr [^>]*name="android:/s/ format="[^"]*"//'
  # forward reference "@id/x" to an id that is only created later by "@+id/x"
  find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
  # Eclipse-template themes shipped by old AARs (com.edmodo:cropper: AppBaseTheme -> android:Theme.Holo
  # in values-v11/-v14) would replace QMUI's AppBaseTheme on every API >= 14: drop them
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e '/<style name="AppBaseTheme" parent="android:[^"]*"[^>]*\/>/d' \
    -e '/<style name="AppBaseTheme" parent="android:/,/<\/style>/d' \
    -e '/<style name="AppTheme" parent="AppBaseTheme"[^>]*\/>/d' \
    -e '/<style name="AppTheme" parent="AppBaseTheme"/,/<\/style>/d'
}

explode() { # prints the folder; explodes (again) only when the AAR is newer
  local f=$1 d
  d="$EXPLODED/$(basename "$f" .aar)-$(printf '%s' "$f" | md5sum | cut -c1-8)"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
    fix_res "$d"
    touch "$d/.done"
  fi
  echo "$d"
}

jars_of() { local d=$1 j; for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && echo "$j"; done; return 0; }

in_main() { local x; for x in "${MAIN_AARS[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }

RES_ARGS=(-S "$BASEDIR/src/main/res")
if [ -d "$BASEDIR/stubs/res" ]; then RES_ARGS+=(-S "$BASEDIR/stubs/res"); fi
EXTRA_PKGS=()
if [ -n "${4:-}" ]; then IFS=: read -r -a EXTRA_PKGS <<< "$4"; fi
MAIN_JARS=()
TEST_JARS=()
ASSETS=$AAR_DIR/merged-assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"

# Library assets: reverse order so that an earlier (higher-priority) AAR wins; app assets last.
for (( i=${#MAIN_AARS[@]}-1; i>=0; i-- )); do
  d=$(explode "${MAIN_AARS[$i]}")
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$ASSETS/"; fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -R "$BASEDIR/src/main/assets/." "$ASSETS/"; fi

# aapt: the first -S has the highest priority: app, then AARs in Maven order (consumers first).
for f in "${MAIN_AARS[@]}"; do
  d=$(explode "$f")
  mapfile -t -O "${#MAIN_JARS[@]}" MAIN_JARS < <(jars_of "$d")
  has_res=no
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); has_res=yes; fi
  # R for its package if it has resources, or (no res/ but an R.txt) if its classes use <package>.R
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  needs_r=$has_res
  if [ $has_res = no ] && [ -s "$d/R.txt" ] && [ -f "$d/classes.jar" ]; then
    if ! command -v unzip >/dev/null || unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$"; then needs_r=yes; fi
  fi
  if [ $needs_r = yes ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [[ " ${EXTRA_PKGS[*]-} " != *" $pkg "* ]]; then
    EXTRA_PKGS+=("$pkg")
  fi
done
for f in "${ALL_AARS[@]}"; do
  in_main "$f" && continue
  d=$(explode "$f")
  mapfile -t -O "${#TEST_JARS[@]}" TEST_JARS < <(jars_of "$d")
done

GEN=$BUILD/generated-sources/r
APK=$AAR_DIR/resources.ap_
rm -rf "$GEN"; mkdir -p "$GEN"
CMD=("$AAPT" package -f -m --auto-add-overlay
     -M "$BASEDIR/src/main/AndroidManifest.xml"
     -I "$FRAMEWORK_RES"
     "${RES_ARGS[@]}"
     -A "$ASSETS"
     -J "$GEN"
     -F "$APK")
if [ ${#EXTRA_PKGS[@]} -gt 0 ]; then CMD+=(--extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")"); fi
printf '%q ' "${CMD[@]}" > "$AAR_DIR/aapt-command.txt"; echo >> "$AAR_DIR/aapt-command.txt"
"${CMD[@]}"

join() { local IFS=$1; shift; echo "$*"; }
{
  echo "aar.main.jars=$(join : "${MAIN_JARS[@]}")"
  echo "aar.test.jars=$(join : "${TEST_JARS[@]-}")"
  echo "aar.runtime.jars.csv=$(join , "${MAIN_JARS[@]}" "${TEST_JARS[@]-}")"
} > "$AAR_DIR/aar.properties"

CFG=$BUILD/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: ${#MAIN_AARS[@]} AARs (+$(( ${#ALL_AARS[@]} - ${#MAIN_AARS[@]} )) test-only), ${#MAIN_JARS[@]}+${#TEST_JARS[@]} jars, R for $APP_PKG + ${#EXTRA_PKGS[@]} library packages"
