#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the aars' classes on the class path,
# makes R and target/resources.ap_ with Debian's aapt, Robolectric's test_config.properties, and the
# API stand-in's self-signed certificate for the app's https hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar-res $t/generated-sources/r $t/stubs
res_args=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    case "$name" in androidx.test.*) out=$t/test-classes ;; esac
    if [ ! -e "$t/aar-res/$name.done" ]; then
        rm -rf "$t/aar-res/$name" && mkdir -p "$t/aar-res/$name"
        unzip -q -o "$aar" -d "$t/aar-res/$name"
        [ -f "$t/aar-res/$name/classes.jar" ] && unzip -q -o "$t/aar-res/$name/classes.jar" -d "$out" -x 'META-INF/*'
        for jar in "$t/aar-res/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'; done
        touch "$t/aar-res/$name.done"
    fi
    [ -d "$t/aar-res/$name/res" ] && [ -n "$(ls -A "$t/aar-res/$name/res")" ] && res_args+=(-S "$t/aar-res/$name/res")
done
packages=android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:cn.bingoogolapple.bgabanner:com.afollestad.materialdialogs:com.alipay.sdk:com.yanzhenjie.permission:me.zhanghai.android.materialprogressbar
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.obvidor.membermanagementsystem
PROPS
if [ ! -f $t/stubs/apistub.jks ]; then
    hosts=$(awk '$2 != "localhost" && NF > 1 {printf ",dns:%s", $2}' stubs/hosts)
    keytool -genkeypair -noprompt -keystore $t/stubs/apistub.jks -storepass changeit -keypass changeit \
        -alias apistub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apistub -ext "SAN=dns:localhost$hosts" >/dev/null
fi
