#!/bin/bash
# Compiles the app's resources with those of every AAR it uses (Debian's aapt): the R classes of the
# app and of each library, and the resource APK that Robolectric reads. Puts each AAR's classes on the
# compile classpath by unpacking them into the build's classes folder.
set -e
T=${1:-target}
AARS=$T/aars
GEN=$T/generated-sources/r
mkdir -p "$GEN" "$T/classes"
res=()
pkgs=()
if [ ! -f "$AARS/.jetified" ]; then
    args=()
    for a in "$AARS"/*.aar; do args+=("$a" "$a.x"); done
    java -cp "$T/jetifier/*" scripts/Jetify.java "${args[@]}" 2>/dev/null
    for a in "$AARS"/*.aar; do [ ! -f "$a.x" ] || mv "$a.x" "$a"; done
    touch "$AARS/.jetified"
fi
for a in "$AARS"/*.aar; do
    d=${a%.aar}/
    if [ ! -d "$d" ]; then
        unzip -qo "$a" -d "$d"
        # aapt reads an id resource only in its older form
        [ -d "$d"res/values ] && sed -i 's/<id name=/<item type="id" name=/' "$d"res/values/*.xml
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
        done
    fi
    if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
        res+=(-S "$d"res)
        pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F "$T/student.ap_"
