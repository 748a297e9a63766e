#!/usr/bin/env bash
# Build step, run by Maven (pom.xml, generate-sources) from the project folder: unpacks the AARs
# that Maven resolved (copied to target/aar-files), puts their classes into target/classes and
# compiles their resources with the app's into R classes (target/r) and the resource package
# that Robolectric loads (target/app.ap_).
set -euo pipefail
rm -rf target/aar && mkdir -p target/aar target/classes target/r
res=() packages=()
for file in $(find target/aar-files -name '*.aar' | sort); do
  version=$(dirname "$file"); artifact=$(dirname "$version"); group=$(dirname "$artifact")
  dir=target/aar/$(basename "$group")-$(basename "$artifact")-$(basename "$version")
  unzip -q -o "$file" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
