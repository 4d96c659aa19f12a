#!/usr/bin/env bash
# Build step (exec-maven-plugin, phase generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, runs Debian's aapt to make the R
# classes and the resource APK, writes Robolectric's test_config.properties and
# builds the project's (empty) JNI library EnCryptDeCrypt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/jni" \
         "$target/test-classes/com/android/tools"

res_args=()
packages=(com.quarador.android com.quarador.kckppicture com.quarador.kckpsignature com.quarador.kckpsound
          com.quarador.kckpvedio com.quarador.longriseweexlibrary quarador.phone.com.baidulib)
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # exit 11: the jar holds nothing beside META-INF
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=quarador.phone.com.bjjt_jyb
PROPS

# The stub server's https certificate for the code's https host name (tests trust this key store)
if [ ! -f "$target/stub-tls.jks" ]; then
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -keystore "$target/stub-tls.jks" -storepass changeit -keypass changeit \
    -dname "CN=updates.example" -ext "SAN=dns:updates.example" >/dev/null 2>&1
fi

if [ ! -f "$target/jni/libEnCryptDeCrypt.so" ]; then
  gcc -shared -fPIC -o "$target/jni/libEnCryptDeCrypt.so" "$base/src/main/jni/EnCryptDeCrypt.c"
fi
