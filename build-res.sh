#!/usr/bin/env bash
# Unpacks every aar dependency onto the class path and compiles the app's resources
# (with each library's) into R classes and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
unpack() { # $1 = aar folder, $2 = classes folder
    for aar in "$T/aars/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aars/x-$1/$(basename "$aar" .aar)"
        rm -rf "$dir"; mkdir -p "$dir" "$2"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

res=(-S src/main/res)
pkgs=()
for dir in "$T"/aars/x-main/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
