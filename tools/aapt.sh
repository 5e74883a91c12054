#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the AARs' classes on the class path and runs Debian's
# aapt over the app's res and the AARs' res. Makes R for every package whose R the code uses, the
# resource apk that Robolectric loads, and com/android/tools/test_config.properties pointing at it.
# Usage: aapt.sh <framework-res.apk> <dir of the AARs> <target dir>
set -euo pipefail
framework=$1 aars=$2 target=$3
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r config=$target/res-config
mkdir -p "$target/classes" "$gen" "$config/com/android/tools"

# Packages of the app whose R the code imports; they share the app's ids.
packages=cn.rongcloud.common:cn.rongcloud.contact:cn.rongcloud.sealmeetingkit
res=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && res+=(-S "$base/stubs/res") && packages+=:io.rong.imkit
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || [ $? = 11 ]
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] || continue
  # aapt2's short form <id name="x"/> is unknown to aapt.
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is given code (src/main/java/androidx/cardview/R.java).
  [ "$pkg" = androidx.cardview ] && continue
  res+=(-S "$dir/res")
  packages+=:$pkg
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=cn.rongcloud.rce.kit
PROPS
