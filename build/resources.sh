#!/usr/bin/env bash
# Build step (generate-sources): puts the unpacked AARs' classes on the class path, makes every R
# with Debian's aapt and packs the resources and the manifest for Robolectric.
# Usage: resources.sh <framework-res.apk> <build directory>   (run from the project's root by Maven)
set -eu
framework=$1
top=$(pwd)
t=$2
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S "$top/src/main/res")
packages=()
for file in "$t"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar=$t/aars/$name/
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    fi
    # androidx.test (monitor, espresso) comes with Robolectric: its classes belong to the tests alone
    case $name in *.monitor-*|*.espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] || continue
        stamp=$t/aars/.$name.$(basename "$jar").done
        if [ ! -f "$stamp" ] || [ "$jar" -nt "$stamp" ]; then
            unzip -qo "$jar" -x "META-INF/*" -d "$out" || [ $? = 11 ]  # 11: only META-INF
            touch "$stamp"
        fi
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
        packages+=("$package")
        # androidx (brought by play-services) repeats the support library's resources
        case $package in androidx.*) ;; *) res+=(-S "$aar/res") ;; esac
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.tortavia.cling
PROPS
