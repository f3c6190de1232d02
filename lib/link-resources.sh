#!/bin/bash
# Links the library's resources with those of the AndroidX AARs using Debian's aapt: writes R.java
# for ihre.apotheken.ia_lib and each AndroidX package, the resource package, and the
# test_config.properties through which Robolectric finds the manifest and the resources.
# Usage: link-resources.sh PROJECT_ROOT AARS_DIR TARGET_DIR
set -euo pipefail
root=$1
aars=$2
target=$3
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/generated-sources/r" "$target/generated-resources/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ]; then
        cp -r "$dir/res" "$target/aar-res/$name"
        # aapt v1 knows neither aapt2's <id name="x"/> nor the API 31 attribute android:lStar.
        find "$target/aar-res/$name" -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"\s*/>|<attr format="float" name="android_lStar"/>|g' {} +
        res_args+=(-S "$target/aar-res/$name")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/generated-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ihre.apotheken.ia_lib
PROPS
