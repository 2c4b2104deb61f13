#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes on the class paths, and runs Debian's aapt to
# make R (for the app package, every AAR package and com.sublime.spotlight) and the resources .ap_
# that Robolectric loads. Called by the pom in generate-sources with BUILD_DIR, APP_PACKAGE and
# FRAMEWORK_RES set.
set -euo pipefail
cd "$(dirname "$0")"
aars="$BUILD_DIR/aar"
mkdir -p "$aars" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes" "$BUILD_DIR/generated-sources/r" "$BUILD_DIR/test-config/com/android/tools" src/main/assets

unpack_classes() { # $1 aar, $2 class folder
    local dir="$aars/$(basename "$1" .aar)"
    [ -d "$dir" ] || unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: the jar holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
}

res_args=() packages=(com.sublime.spotlight)
for aar in "$BUILD_DIR"/aars/*.aar; do
    unpack_classes "$aar" "$BUILD_DIR/classes"
    dir="$aars/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$BUILD_DIR"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack_classes "$aar" "$BUILD_DIR/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK_RES" -J "$BUILD_DIR/generated-sources/r" -F "$BUILD_DIR/resources.ap_" \
    --custom-package "$APP_PACKAGE" --extra-packages "$extra"

cat > "$BUILD_DIR/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$BUILD_DIR/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
