#!/bin/bash
# Build step: puts the AAR dependencies' classes on the class path, makes R and the resource apk with aapt,
# and tells Robolectric where that apk is.
set -e
t=target
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $(find $t/aars -name '*.aar'); do
	d=$t/aar/$(echo ${aar#$t/aars/} | tr / _)
	unzip -qo $aar -d $d
	for jar in $d/classes.jar $d/libs/*.jar; do
		[ -f $jar ] && unzip -qo $jar -d $t/classes
	done
	[ -d $d/res ] && res+=(-S $d/res)
	if [ -s $d/R.txt ]; then
		pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.apk \
	--extra-packages $(IFS=:; echo "${pkgs[*]}")
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talnevan.net.android.storagereportpro
EOF
