#!/bin/bash
# Build step (run by Maven in generate-sources): puts the classes of the unpacked AARs on the
# class path, makes R for the app and for each library with resources, and the resource apk
# that Robolectric reads.
set -e
framework="$1"
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for file in "$target"/aar/*.aar; do
	aar="${file%.aar}"
	[ -d "$aar" ] || unzip -qo "$file" -d "$aar"
	[ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
	for jar in "$aar"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
	done
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
		res_args+=(-S "$aar/res")
		packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
	fi
done

# AARs the tests use (Robolectric's androidx.test) go to the test class path only.
for file in "$target"/aar-test/*.aar; do
	[ -f "$file" ] && unzip -qo "$file" classes.jar -d "$target/aar-test/tmp" \
		&& unzip -qo "$target/aar-test/tmp/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	-A src/main/assets \
	-I "$framework" \
	-J "$target/generated-sources/r" \
	--extra-packages "$extra" \
	-F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
PROPS
