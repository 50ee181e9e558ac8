#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars (classes into target/classes,
# res/ for aapt), links the app's resources with Debian's aapt (R for com.prirero.android, com.pspdfkit and each AAR
# package), tells Robolectric where they are, and gathers src/main/java and stubs/ into target/sources, less the
# files that README.md's "Left out" list names (or the file $LEFT_OUT names, one path a line).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar-classes $T/aar
TA=$(cd $T && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f $FRAMEWORK ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }

res_args=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -f "$dir/.unpacked2" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qq -o "$aar" -d "$dir"
    case "$name" in monitor-*) ;; *) # test-only AAR: its classes go to the test class path below
      [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/aar-classes -x 'META-INF/MANIFEST.MF' ;;
    esac
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/aar-classes -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$dir/res" ]; then   # forms Debian's aapt 1 does not read
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked2"
  fi
  case "$name" in monitor-*) mkdir -p $T/test-classes; unzip -qq -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*';; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# a fresh target/classes each build: the AARs' classes, and no class left from a file now left out
rm -rf $T/classes; cp -al $T/aar-classes $T/classes

# sources less the left-out list
S=$T/sources
rm -rf $S; mkdir -p $S
cp -r src/main/java/. $S/
for d in stubs/*/; do   # a stand-in's data files (not .java/.kt) go on the class path as resources
  [ -d "$d" ] || continue; cp -r "$d". $S/
  (cd "$d" && find . -type f ! -name '*.java' ! -name '*.kt' -exec cp --parents {} "$TA/classes/" \;)
done
if [ -n "${LEFT_OUT:-}" ]; then cat "$LEFT_OUT"; else sed -n '/^## Left out/,/^## /p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p'; fi | while read -r f; do
  rm -f "$S/${f#src/main/java/}"
done

# resources
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "com.pspdfkit:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $S --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$TA/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.prirero.android
PROPS
