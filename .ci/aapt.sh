#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and builds R and the resources apk with aapt.
set -euo pipefail
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/generated-sources/r
unjar() { unzip -qqo "$1" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
args=() pkgs=()
for aar in $(find $T/aars -name '*.aar' | sort); do
    d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unjar "$j"; fi
    done
    if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    -A src/main/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
