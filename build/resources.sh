#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin fetched into target/aar, then packages the app's
# resources with theirs through Debian's aapt, writing the R classes and the resource APK that
# Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aars/$(basename "$aar" .aar)"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  fi
  [ -f "$dir/classes.jar" ] || (cd "$dir" && jar cf classes.jar AndroidManifest.xml)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
