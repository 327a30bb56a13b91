#!/bin/sh
# Compile Android resources with Debian's aapt (apt-get install aapt android-framework-res).
# Maven runs this in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
set -eu
cd "$(dirname "$0")"
RES="-S src/main/res"
PKGS=""
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  # AAR classes go straight into target/classes, so they are on the compile and the test class path
  if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "../../$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then
    RES="$RES -S $dir/res"
    # aapt2 shorthand <id name="x"/> is unknown to aapt(1): rewrite it as <item type="id" name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
  fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
# -m -J: R.java for the app plus one per library package (library classes read their own R fields)
# -F: resources.arsc + compiled xml + assets, read by Robolectric (see test_config.properties)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J target/generated-sources/r -F target/resources.ap_
