#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) in the project's root.
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied
# (target/aars into target/classes, target/test-aars into target/test-classes), packages the app's
# and the AARs' resources with Debian's aapt into target/resources.ap_, writes the libraries' R
# classes for javac, and tells Robolectric where the manifest and the resources are.
set -euo pipefail
t=$PWD/target
work=$t/aar-unpacked
gen=$t/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"

res_args=()
packages=()
unpack() { # $1: folder of AARs, $2: folder for their classes
  for aar in "$1"/*.aar; do
    local d=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [[ -d $d/res ]] || continue
    # Debian's aapt is older than these resources: it knows no <id name=.../> nor the API 31
    # attribute android:lStar, and keeps only the first file of one path across all -S folders.
    for f in "$d"/res/values*/*.xml; do
      [[ -f $f ]] || continue
      sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' "$f"
      mv "$f" "$(dirname "$f")/$(basename "$d")-$(basename "$f")"
    done
    res_args+=(-S "$d/res")
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | grep . | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$t/assets" \
  -F "$t/resources.ap_" -J "$gen" --extra-packages "$extra"
# The committed com.example.R is the app's only R class.
rm -rf "$gen/com/aistudio"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.example
EOF
