#!/bin/bash
# Builds the Android side of the app: called by exec-maven-plugin in generate-sources, from the project root.
# Args: <app package> <framework-res.apk>
# In:  target/aars/*.aar (maven-dependency-plugin:copy-dependencies), src/main/AndroidManifest.xml, src/main/res
# Out: target/aar/<name>/            each AAR unzipped
#      target/classes/               classes.jar + libs/*.jar of every AAR (so they are on the compile and test class path)
#      target/generated-sources/r/   R.java for the app package and every AAR package (same, final ids)
#      target/resources.ap_          resource APK for Robolectric (binary resources mode)
set -euo pipefail
APP_PKG=$1
FRAMEWORK=$2
T=target
GEN=$T/generated-sources/r
mkdir -p "$T/aar" "$T/classes"
rm -rf "$GEN"; mkdir -p "$GEN"

for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt 1 can't read some things newer AARs (built with aapt2) have in res/values*/*.xml:
    #  <id name="x"/> -> <item type="id" name="x"/>;  a format on an android: attr inside
    #  <declare-styleable> ("Attribute android:alpha has already been defined") -> drop the format
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\bname="android:[^"]+")}{$1$2}g;
        s{(<attr\b[^>]*?\bname="android:[^"]+"[^>]*?)\s+format="[^"]*"}{$1}g;'
      # aapt 1 fails on forward references "@id/x" to ids that are only created later by "@+id/x": use "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit code 11 = nothing left to extract (a jar with only META-INF)
      if [ -f "$j" ]; then unzip -qq -o "$j" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  fi
done

# -S order = precedence (first wins): the app, then Material (it overrides some AppCompat values), then the rest.
RES=(-S src/main/res)
PKGS=()
for d in $(ls -d "$T"/aar/com.google.android.material.* 2>/dev/null; ls -d "$T"/aar/* | grep -v '/com.google.android.material\.'); do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  "${RES[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
echo "aar.sh: $((${#RES[@]}/2)) res dirs; R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
