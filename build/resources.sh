#!/bin/bash
# Called by pom.xml before compiling: unpacks every AAR and puts its classes into target/classes,
# has Debian's aapt make R and the resource package (target/resources.ap_) from the app's res and
# the AARs' res, tells Robolectric where they are, and makes the certificate of the m.facebook.com
# stand-in (stubs/) that the tests trust.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
packages=()
for file in $t/aars/*.aar; do
    aar=${file%.aar}/
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res+=(-S "$aar"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fenteno.viddownloaderfb
PROPS
[ -f $t/fb.p12 ] || keytool -genkeypair -alias fb -keyalg RSA -dname CN=m.facebook.com \
    -ext SAN=dns:m.facebook.com,dns:localhost,ip:127.0.0.1 -validity 3650 -storetype PKCS12 \
    -keystore $t/fb.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
