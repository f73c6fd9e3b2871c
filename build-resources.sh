#!/bin/bash
# Unpacks the AARs that copy-dependencies left in target/aars: their classes go into target/classes
# (where compile and tests see them), their res/ into Debian's aapt, which writes R for the app and
# every AAR package, and the resource APK that Robolectric loads (test_config.properties).
set -e
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"; done
  # AndroidX comes only for play-services-tasks' classes; its resources clash with the support library's.
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && [[ $(basename "$dir") != androidx.* ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/cardafrik.ap_"
