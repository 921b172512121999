#!/bin/bash
# Run by maven-antrun-plugin in generate-sources, from the project folder, after
# maven-dependency-plugin copied the AARs to target/aar/main and target/aar/test.
# - unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into
#   target/test-classes), without META-INF and module-info.class;
# - runs aapt over the app's res and every AAR's res: R classes into
#   target/generated-sources/r, the resource table into target/resources.ap_;
# - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASE=$(pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "prepare.sh: aapt or $FRAMEWORK missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
}

rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# Extracts the classes of jar $1 into folder $2.
unjar() {
  local out
  out=$(unzip -qo "$1" -x 'META-INF/*' 'module-info.class' '*/module-info.class' -d "$2" 2>&1) ||
    { printf '%s\n' "$out" >&2; echo "prepare.sh: cannot unpack $1" >&2; exit 1; }
}

res_args=(-S "$BASE/src/main/res")   # the app's res first: the first -S wins
packages=()

for scope in main test; do
  [ "$scope" = main ] && out=$T/classes || out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$out"
    for lib in "$dir"/libs/*.jar; do
      [ -e "$lib" ] && unjar "$lib" "$out"
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 1 rejects <id name="x"/> in values: rewrite to <item type="id" name="x"/>.
      find "$dir/res" -path '*/values*' -name '*.xml' \
        -exec sed -i -E 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n -E 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

echo "prepare.sh: extra packages: ${packages[*]:-none}"
if ! aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" \
    "${res_args[@]}" "${asset_args[@]}" "${extra_args[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  cat "$T/aapt.log" >&2
  echo "prepare.sh: aapt failed" >&2
  exit 1
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalvitro.androidreader
PROPS
