#!/usr/bin/env bash
# Unpacks the AAR libraries (their classes go to target/classes, since Maven puts no .aar on a classpath),
# then builds the app's resources with Debian's aapt: R.java for the app and for every library package, the
# resource APK that Robolectric reads, and the test config that names it. Run by the pom (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD; target=$base/target
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=() packages=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar) aar=${file%.aar} classes=$target/classes
  [[ $name == test-* ]] && classes=$target/test-classes
  if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
    rm -rf "$aar"; unzip -q -o "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$target/aar-res/$name"
  # aapt v1 reads neither <id name=".."/> in values, nor a format on android: attributes in a styleable,
  # nor forward @id references in library layouts; android:lStar is newer than its framework (API 29).
  find "$target/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' -e '/<attr name="android:lStar"\/>/d' {} +
  find "$target/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  args+=(-S "$target/aar-res/$name")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.solbelio.v3$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solbelio.v3
PROPS
