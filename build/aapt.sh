#!/bin/sh
# Unpacks each AAR that Maven copied, puts its classes (and bundled jars) into target/classes,
# then generates R (for the app and every library package, with matching ids) and the resource
# APK with Debian's aapt, from src/main/res and the res/ folder of each AAR.
set -e
T=${1:-target}
OUT=$T/generated-sources/r
mkdir -p "$OUT" $T/aars $T/classes
RES=""
PKGS=""
for aar in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        a=$(realpath "$aar"); (cd "$d" && jar xf "$a")
    fi
    if [ ! -f "$T/classes/.$(basename "$d")" ]; then
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && j=$(realpath "$j") && (cd $T/classes && jar xf "$j")
        done
        touch "$T/classes/.$(basename "$d")"
    fi
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$OUT" \
    --extra-packages "${PKGS#:}" -F $T/resources.ap_
