#!/usr/bin/env bash
# Build step called by pom.xml (generate-sources): unpacks the AARs that Maven copied to
# target/aar (main ones into target/classes, test-only ones into target/test-classes), then one
# aapt run makes the app's R, each library's R and target/resources.ap_ for Robolectric.
# $1: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/../.."
res=() packages=()
for kind in main test; do
  classes=target/classes
  [ "$kind" = test ] && classes=target/test-classes
  mkdir -p "$classes"
  for aar in $(find "target/aar/$kind" -name '*.aar' 2>/dev/null | sort); do
    # target/aar/test holds the main AARs too: unpack those once.
    [ "$kind" = test ] && [ -e "target/aar/main/$(basename "$(dirname "$aar")")" ] && continue
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
