#!/usr/bin/env bash
# Compiles and links the Android resources with Debian's aapt2, writes R for the app and for each
# library, unpacks the AARs' classes onto the class path, and writes Robolectric's test config.
# Called by Maven at generate-sources with TARGET_DIR and MAIN_DIR set.
set -euo pipefail
AAPT2=${AAPT2:-/usr/bin/aapt2}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
[ -x "$AAPT2" ] && [ -f "$ANDROID_JAR" ] || { echo "missing aapt2 or framework-res.apk: apt-get install aapt android-framework-res" >&2; exit 1; }
T=$TARGET_DIR; A=$T/android; TOOLS=$(dirname "$0")
mkdir -p "$A/aar" "$A/compiled" "$T/classes" "$T/test-classes" "$T/generated-sources/android-r"

# Unpacks one AAR once; its classes go into the given class folder.
unpack() {
    local aar=$1 classes=$2 dir; dir=$A/aar/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    echo "$dir"
}

RES=(); PKGS=()
IFS=: read -ra MAIN_AARS < "$A/aars-main.txt" || true
for aar in "${MAIN_AARS[@]}"; do
    dir=$(unpack "$aar" "$T/classes")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ]; then
        zip=$A/compiled/$(basename "$dir").zip
        [ -f "$zip" ] || "$AAPT2" compile --legacy --dir "$dir/res" -o "$zip"
        RES=("-R" "$zip" "${RES[@]}")       # Maven's order is highest priority first: reverse it
        PKGS+=("$pkg:$dir/R.txt")
    fi
done
IFS=: read -ra TEST_AARS < "$A/aars-test.txt" || true
for aar in "${TEST_AARS[@]}"; do
    case ":${MAIN_AARS[*]}:" in *"$aar"*) ;; *) unpack "$aar" "$T/test-classes" >/dev/null ;; esac
done

rm -f "$A/app.zip"
"$AAPT2" compile --legacy --dir "$MAIN_DIR/res" -o "$A/app.zip"
ASSETS=(); [ -d "$MAIN_DIR/assets" ] && ASSETS=(-A "$MAIN_DIR/assets")
rm -rf "$A/r-new"; mkdir -p "$A/r-new"
"$AAPT2" link -o "$A/resources.ap_" -I "$ANDROID_JAR" --manifest "$MAIN_DIR/AndroidManifest.xml" \
    --auto-add-overlay --java "$A/r-new" --output-text-symbols "$A/R.txt" \
    "${RES[@]}" -R "$A/app.zip" "${ASSETS[@]}" 2>&1 | grep -v "Unknown chunk type" >&2 || true
[ -f "$A/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }

# The library R classes: each library's own symbols, with the app's final ids.
for entry in "${PKGS[@]}"; do
    pkg=${entry%%:*}; rtxt=${entry#*:}
    [ -f "$rtxt" ] || continue
    out=$A/r-new/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" -f "$TOOLS/r-from-symbols.awk" "$rtxt" "$A/R.txt" > "$out"
done
# Copy only what changed, so javac does not recompile everything.
(cd "$A/r-new" && find . -name R.java) | while read -r f; do
    dst=$T/generated-sources/android-r/$f; mkdir -p "$(dirname "$dst")"
    cmp -s "$A/r-new/$f" "$dst" || cp "$A/r-new/$f" "$dst"
done

mkdir -p "$T/generated-test-resources/android/com/android/tools"
cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAIN_DIR/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$MAIN_DIR/assets
android_custom_package=com.dalvetix.esignpdf
EOF
