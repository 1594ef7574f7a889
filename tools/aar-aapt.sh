#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the .aar files to
# target/aar-files/{main,test}/.   $1 = project basedir   $2 = build directory (target)
#  1. unpacks each AAR into target/aars/{main,test}/<artifactId>-<version>/
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. rewrites aapt2-only syntax that aapt v1 rejects (see below)
#  4. runs Debian's aapt: R.java for the app package, $3 (colon-separated R packages the code names) and
#     every AAR package (--extra-packages)
#     into target/generated-sources/r, and the binary resource apk target/app.ap_ for Robolectric
set -euo pipefail
BASE=$1
OUT=$2
EXTRA_R=${3:-}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip file, destination dir
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

for scope in main test; do
  if [ $scope = main ]; then classes=$OUT/classes; else classes=$OUT/test-classes; fi
  rm -rf "$OUT/aars/$scope"
  mkdir -p "$OUT/aars/$scope" "$classes"
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$OUT/aars/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && extract "$j" "$classes"
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
done

# aapt (v1) rejects two aapt2-isms found in newer AARs' values/*.xml; rewrite them:
#  - <id name="x"/>                                  -> <item type="id" name="x"/>
#  - <attr format="float" name="android:alpha"/> in a declare-styleable ("Attribute android:alpha has
#    already been defined")                          -> <attr name="android:alpha"/>
if compgen -G "$OUT/aars/main/*/res/values*" >/dev/null; then
  grep -rlZ -E '<id name=|<attr [^>]*name="android:' "$OUT"/aars/main/*/res/values* \
    | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
fi

res_args=()
pkgs=()
[ -n "$EXTRA_R" ] && IFS=: read -r -a pkgs <<< "$EXTRA_R"
for d in "$OUT"/aars/main/*/; do
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

app_res=()
[ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")

mkdir -p "$OUT/generated-sources/r"
# app res first: with several -S the left-most directory wins
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -J "$OUT/generated-sources/r" \
  "${extra[@]}" \
  -F "$OUT/app.ap_"
echo "aar-aapt: $(( ${#res_args[@]} / 2 )) AAR res dirs from $(ls "$OUT/aar-files/main" | wc -l) AARs, R for ${#pkgs[@]} library packages, wrote $OUT/app.ap_"
