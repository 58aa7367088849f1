#!/bin/sh
# Does what the Android build does for this app, with Debian's aapt: unpacks the AARs that Maven
# copied, puts their classes on the class path, compiles the app's and the AARs' resources into
# resources.ap_ (read by Robolectric) and writes the R classes of the AARs' packages.
# Usage: sh build/resources.sh TARGET_DIR APPLICATION_ID
set -e
t=$1
app=$2
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r" "$t/public-res"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/public-res/values" "$t/classes" "$t/test-classes/com/android/tools"

for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for f in "$t/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$t/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
  done
done

# The app's ids are the ones its R classes in src/main/java give; aapt wants attr as the first type,
# so the fragment R's anim, animator and attr ids (types 1 to 3) can't be kept.
{
  echo '<resources>'
  for r in src/main/java/com/jallenex/method/R.java src/main/java/androidx/fragment/R.java; do
    awk '/static final class/ { type = $5 }
      /public static int .* = 0x7f/ && type !~ /^(anim|animator|attr)$/ {
        name = $4; id = $6; sub(/;/, "", id)
        if (type == "style") gsub(/_/, ".", name)
        printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id
        if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name
      }' "$r"
  done
  echo '</resources>'
} > "$t/public-res/values/public.xml"

# aapt reads the older resource syntax: ids as items, no format on the framework's attributes,
# and only the attributes of its framework (API 29); android:lStar is put back into the R classes.
find "$t/aar" -path '*/res/values*' -name '*.xml' | xargs -r sed -i -E \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#(<attr) format="[^"]*" (name="android:)#\1 \2#g' \
  -e '/<attr name="android:lStar"/d'

sed "s/\${applicationId}/$app/g" src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
res=""
packages=""
for d in "$t"/aar/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$t/AndroidManifest.xml" \
  -S "$t/public-res" -S src/main/res $res -A src/main/assets -I "$framework" \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "${packages#:}"
# Both R classes of src/main/java stay as they are.
rm "$t/generated-sources/r/com/jallenex/method/R.java" "$t/generated-sources/r/androidx/fragment/R.java"
find "$t/generated-sources/r" -name R.java | xargs sed -i -E \
  -e '/int\[\] ColorStateListItem = \{/{n;s/(0x0101031f), /\1, 0x01010647, /}' \
  -e 's/(ColorStateListItem_alpha = )2;/\13;/' \
  -e 's/(ColorStateListItem_lStar = )3;/\14;\n        public static int ColorStateListItem_android_lStar = 2;/'

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$t/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$app
EOF
