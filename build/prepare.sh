#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, res/ kept for aapt),
# then links the app's resources with Debian's aapt into target/resources.ap_ and the R classes, and
# writes the test_config.properties by which Robolectric finds them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"
stamp="$t/aar-unpacked/.done"
# An AAR is unpacked again when it is newer than the stamp or not unpacked yet (Maven keeps a cached AAR's old date).
missing=$(for aar in "$t"/aars/*.aar; do [ -d "$t/aar-unpacked/$(basename "$aar" .aar)" ] || echo "$aar"; done)
if [ ! -f "$stamp" ] || [ "$0" -nt "$stamp" ] || [ -n "$missing" ] || [ -n "$(find "$t/aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d="$t/aar-unpacked/$name"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
    # Kotlin finds the top-level functions of a library (e.g. the lifecycle ktx extensions) through its .kotlin_module.
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
  done
  touch "$stamp"
fi
# Packages whose R the tree already holds stay out of --extra-packages.
skip=" androidx.cardview androidx.lifecycle.reactivestreams androidx.lifecycle.reactivestreams.ktx "
pkgs="com.valberex.architecture"
res=(-S "$base/src/main/res")
for d in "$t"/aar-unpacked/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    case "$skip" in *" $p "*) ;; *) pkgs="$pkgs:$p" ;; esac
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$pkgs"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
