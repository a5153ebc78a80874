#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (see README): unzips the AARs that Maven copied, puts their
# classes on the class path, makes R and the resource APK with Debian's aapt, and copies src/main/java less
# the files listed in build-excludes.txt into the source folder that the compilers read.
set -euo pipefail
BASE="$1"; T="$2"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = folder of copied AARs, $2 = classes folder
  [ -d "$1" ] || return 0
  for aar in $(find "$1" -name '*.aar' | sort); do
    d="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      # Debian's aapt (v1) reads none of these aapt2-era forms
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g; s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
        find "$d/res" -path '*layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      fi
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
    echo "$d" >> "$T/aar-list.$(basename "$2")"
  done
}
rm -f "$T"/aar-list.*
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

RES=(-S "$BASE/src/main/res"); PKGS=()
while read -r d; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml" 2>/dev/null || true)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done < "$T/aar-list.classes"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" \
  -A "$BASE/src/main/assets" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"

rm -rf "$T/src-main"; cp -r "$BASE/src/main/java" "$T/src-main"
if [ -f "$BASE/build-excludes.txt" ]; then
  (cd "$T/src-main"; shopt -s globstar nullglob
   grep -v '^\s*\(#\|$\)' "$BASE/build-excludes.txt" | while read -r pat; do rm -rf $pat; done)
fi
