#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar, puts their classes in $1/classes (so on every class path),
# and runs aapt over the app's resources and theirs: R for every package the code imports, and the resource APK.
set -euo pipefail
out=$1; base=$(cd "$(dirname "$0")/.." && pwd)
aar=$out/aar; gen=$out/generated-sources/r; classes=$out/classes
rm -rf "$gen"; mkdir -p "$gen" "$classes"
res=(); pkgs=com.sydanix.mobilehrp:com.sydanix.corelib:com.obrovik.usdk:com.hyphenate.easeui
for f in "$aar"/*.aar; do
	d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
	[ -f "$d/classes.jar" ] && (cd "$classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
	--extra-packages "$pkgs" 2> >(grep -v "libpng warning" >&2)
# the given R files stay the only copies of their classes
rm -f "$gen/com/prirotix/rfid/R.java" "$gen/com/sydanix/uniplugin_rfid/R.java"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.sydanix.mobileoffice
PROPS
