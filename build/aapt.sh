#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt, every resource pinned to its id in the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/res-public $t/generated-sources/aapt $t/ptr
mkdir -p $t/ptr && (cd $t/ptr && jar xf ../ptr.apklib)
mkdir -p $t/generated-sources/aapt $t/test-classes/com/android/tools
java build/ResPublic.java src/main/java/com/yd/kj/ebuy_u/R.java $t/res-public src/main/res $t/ptr/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-S $t/res-public -S src/main/res -S $t/ptr/res \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages com.fendabex.comlib:com.handmark.pulltorefresh.library \
	-J $t/generated-sources/aapt -F $t/ebuy.ap_
rm $t/generated-sources/aapt/com/yd/kj/ebuy_u/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/ebuy.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.yd.kj.ebuy_u
P
