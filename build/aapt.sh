#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, links the app's resources with theirs into R.java and
# target/resources.ap_ (the resource apk that Robolectric loads), and unzips the main AARs'
# classes.jar into target/classes, as an APK build would bundle them.
set -euo pipefail
cd "$(dirname "$0")/.."
for aar in target/aar/*.aar target/test-aar/*.aar; do
    [ -f "$aar" ] && unzip -qo "$aar" -d "${aar%.aar}"
done
res_args=() packages=()
for dir in target/aar/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages+=("$pkg")
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
