#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, and runs Debian's aapt once over the app's and the AARs'
# resources to make R and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
res=() pkgs=()
for kind in main test; do
    classes=$T/classes; [ "$kind" = test ] && classes=$T/test-classes
    mkdir -p "$classes"
    for aar in "$T"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar/$kind/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && (cd "$classes" && jar xf "$j" && rm -rf META-INF)
        done
        if [ "$kind" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/app-res.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=com.drarevel.smartisp
EOF
