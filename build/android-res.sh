#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource table
# with Debian's aapt (see shared BUILD notes): one aapt call for the app, the
# other packages whose R the code imports and every AAR with resources.
# Usage: android-res.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aar; gen=$out/generated-sources/r
mkdir -p "$out/classes" "$gen"
res_args=(); pkgs=(com.belremex.sdk.android.common com.belremex.sdk.android.auth
  com.belremex.sdk.android.services com.belremex.sdk.android.qephotocapture
  com.belremex.sdk.android.uiquickvaluation android.app.cccis.com.servicesquickvaluation
  com.lanmezo.universal)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  # unzip's 11: an empty jar
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra"
