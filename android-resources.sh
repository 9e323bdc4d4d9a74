#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aar, puts their classes on the
# class path (target/classes, or target/test-classes for test-scope AARs), and runs Debian's aapt
# over the app's and the libraries' resources: R.java for the app and each library, and the
# resource APK with the test config that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"
res_args=()
packages=()
for aar in "$aars"/*/*/*.aar; do
  dir=$(dirname "$aar")
  scope=$(basename "$(dirname "$dir")")
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 reads neither <id name=".."/> nor a format on a framework attribute.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    touch "$dir/.unpacked"
  fi
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jj.arcade
PROPS
