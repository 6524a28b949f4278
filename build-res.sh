#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes, its res/ to aapt,
# which makes R.java for the app and every AAR's package and packs target/app.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target; mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar); rm -rf "$t/aar-res/$n"; unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$t/aar-res/$n" || true
  [ -f "$t/aar-res/$n/classes.jar" ] && unzip -qo "$t/aar-res/$n/classes.jar" -x 'META-INF/*' -d $t/classes
  [ -d "$t/aar-res/$n/res" ] && res+=(-S "$t/aar-res/$n/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$t/aar-res/$n/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/app.apk
