#!/bin/sh
# Unpacks the support library AARs (copied to target/aars) onto the class path and runs aapt
# over the app's resources and theirs, making R (target/generated-sources/r) and
# target/resources.ap_ for Robolectric.
set -e
cd target
mkdir -p generated-sources/r classes
res=""
packages=""
for aar in aars/*.aar; do
  dir="aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd classes && jar xf "../$jar")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="${packages:+$packages:}$pkg"
  fi
done
rm -rf classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
