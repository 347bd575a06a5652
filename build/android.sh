#!/bin/bash
# Called by Maven in generate-sources (see pom.xml). Unpacks the AARs that copy-dependencies put
# in target/aars: their classes go into target/classes (test-scope ones into target/test-classes),
# their res and package names go to aapt, which writes R for the app and every library package
# and the resource apk that Robolectric loads.
set -e
framework_res="$1"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=()
for scope_dir in "$t"/aars/*; do
    scope=$(basename "$scope_dir")
    out="$t/classes"
    [ "$scope" = test ] && out="$t/test-classes"
    for aar in "$scope_dir"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$t/aar/$name"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        rm -rf "$out/module-info.class" "$out/META-INF"
        [ "$scope" = test ] && continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        # aapt rejects the AndroidX res beside the support res; their R still comes from the
        # packages list.
        case "$name" in
            androidx.*) ;;
            *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
        esac
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework_res" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
