#!/usr/bin/env bash
# generate-sources step of pom.xml: puts the classes of the AARs (support-v4, androidx.test:monitor),
# which Maven leaves off the class path, into target/classes, and has aapt write R.java and the
# resource APK that Robolectric loads. $1: the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
	name=$(basename "$aar" .aar)
	rm -rf "target/aar/$name" && mkdir -p "target/aar/$name"
	(cd "target/aar/$name" && jar xf "../$name.aar")
	for j in "target/aar/$name/classes.jar" target/aar/$name/libs/*.jar; do
		[ -f "$j" ] && (cd target/classes && jar xf "../../$j" && rm -rf META-INF)
	done
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
	-I "$1" -F target/resources.ap_
# aapt also writes Manifest.java for the declared permission; the app's own Manifest.java holds it.
rm -f target/generated-sources/r/com/dramero/louyu/Manifest.java
