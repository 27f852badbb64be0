#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes, resources kept
# apart) and links the app's and the libraries' resources with Debian's aapt: R.java into target/r
# and the resources apk that Robolectric reads into target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aarx $t/r && mkdir -p $t/aarx $t/r $t/classes
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aarx/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d $t/classes -x 'META-INF/*' >/dev/null || [ $? -eq 1 ]; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml 2>/dev/null || true
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $t/r -F $t/resources.ap_
find $t/r -name Manifest.java -delete
