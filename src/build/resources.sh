#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <build dir>/aar: its classes go to the class path (androidx.test's
# to the tests'), its res/ and package name to aapt, which makes R and the resource package that
# Robolectric loads (named in the generated test_config.properties).
set -eu
cd "$(dirname "$0")/../.."
out=$1; gen=$out/generated-sources/r; apk=$out/resources.ap_
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen"
args=(); pkgs=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  case $aar in *androidx.test*) dest=$out/test-classes;; *) dest=$out/classes;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_merged_assets=$PWD/src/main/assets" "android_resource_apk=$apk" \
  "android_custom_package=com.calvino.timecontrol" > "$out/test-classes/com/android/tools/test_config.properties"
