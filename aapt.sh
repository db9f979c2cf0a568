#!/usr/bin/env bash
# Unpacks each AAR, puts its classes with the app's, and makes R.java for the app and each AAR,
# and the resource package Robolectric reads, with Debian's aapt:
# aapt.sh <AARs> <R source dir> <resource package> <classes dir>
set -euo pipefail
aars=$1 gen=$2 out=$3 classes=$4
cd "$(dirname "$0")"
args=() pkgs=()
[ -d src/main/res ] && args+=(-S src/main/res)
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  [ -d "$d/res" ] || continue
  # This aapt rejects <id name="x"/> in values files.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${args[@]}" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk -F "$out"
