#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res/ as aapt inputs) and links the
# app's resources with Debian's aapt into R.java for the app and each library package, and into
# target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/aar-ids"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/aar-ids/values"

res_args=()
packages=()
: > "$T/aar-id-names"
for aar in $(tr ':' ' ' < "$T/aar-classpath.txt"); do
  dir="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt (v1) reads neither <id name=".."/> nor a format on an android: attr: rewrite both losslessly.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    awk '$2 == "id" { print $3 }' "$dir/R.txt" >> "$T/aar-id-names"
  fi
done

# Library layouts may use @id/x before any @+id/x: declare every library id once, last.
{
  echo '<resources>'
  sort -u "$T/aar-id-names" | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/aar-ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -S "$T/aar-ids" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
