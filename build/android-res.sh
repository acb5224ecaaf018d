#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin:copy-dependencies has copied
# every AAR of the test class path to target/aars/*.aar.
#  0. unpacks each AAR to target/aars/<name>/ (classes.jar, libs/, res/, AndroidManifest.xml, R.txt);
#  1. puts each AAR's classes.jar (and libs/*.jar) content into target/classes, so javac, kotlinc and surefire see it;
#  2. runs aapt v1 on the app res + every AAR res -> R.java for the app and every library package, and a resource apk;
#  3. compiles the R classes into target/classes (again only when the symbols changed).
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:-$BASEDIR/target}
APP_PACKAGE=${3:?app package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES" "$GEN"
shopt -s nullglob
for aar in "$AARS"/*.aar; do
  dir=${aar%.aar}
  if true; then   # target/aars is emptied at each build (maven-clean-plugin, initialize)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    [ -f "$dir/AndroidManifest.xml" ] || { echo "cannot unpack $aar" >&2; exit 1; }
    # aapt v1 compatibility, same meaning: (a) the <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1) is
    # unknown to aapt v1; (b) a format on an android: attr inside a declare-styleable is read as a second
    # definition (constraintlayout 2.0). Both are rewritten in the unpacked copy only.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      # (c) aapt v1 rejects a forward @id/x reference to an id that is only created later (@+id/x) in the
      # same file (material 1.4 time picker): declare every referenced id up front.
      refs=$(grep -rhoE '"@id/[A-Za-z0-9_.]+"' "$dir/res" | sed -E 's#"@id/(.*)"#\1#' | sort -u || true)
      have=$(grep -rhoE '<item[^>]*type="id"[^>]*>' "$dir/res" | sed -nE 's#.*name="([^"]+)".*#\1#p' | sort -u || true)
      ids=$(comm -23 <(printf '%s\n' $refs) <(printf '%s\n' $have) | grep . || true)
      if [ -n "$ids" ]; then
        mkdir -p "$dir/res/values"
        { echo '<resources>'; printf '  <item type="id" name="%s"/>\n' $ids; echo '</resources>'; } > "$dir/res/values/aapt1-forward-ids.xml"
      fi
    fi
  fi
done
res_args=()
packages=()
ASSETS=$TARGET/merged-assets
rm -rf "$ASSETS"
for dir in "$AARS"/*/; do
  dir=${dir%/}
  # 1. classes (META-INF included: Kotlin needs the libraries' META-INF/*.kotlin_module files to see
  #    their top-level/extension functions; note that same-named META-INF/services files would overwrite each other)
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$CLASSES"
  done
  # 2. resources and assets (aapt v1 takes one -A: merge them)
  if [ -d "$dir/assets" ]; then mkdir -p "$ASSETS" && cp -r "$dir/assets/." "$ASSETS/"; fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
# the app's own assets go over the libraries'
if [ -d "$BASEDIR/src/main/assets" ]; then mkdir -p "$ASSETS" && cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"; fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  $( [ -d "$ASSETS" ] && echo -A "$ASSETS" ) \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  --output-text-symbols "$TARGET" \
  -F "$APK"
# 3. R classes: the same for every build until a resource is added or removed
stamp=$TARGET/R.txt.compiled
if ! cmp -s "$TARGET/R.txt" "$stamp"; then
  find "$GEN" -name R.java > "$TARGET/r-sources.txt"
  javac -nowarn --release 17 -encoding UTF-8 -d "$CLASSES" @"$TARGET/r-sources.txt"
  cp "$TARGET/R.txt" "$stamp"
fi
echo "aapt: $(( ${#res_args[@]} / 2 )) library res dirs, R for $APP_PACKAGE + $(( ${#packages[@]} )) library packages -> $APK"
