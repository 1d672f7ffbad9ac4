#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path, and makes R.java and the resource apk with
# Debian's aapt, then tells Robolectric where they are (test_config.properties).
set -euo pipefail
T=target
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/main/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    # aapt 1 does not read <id name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is the project's own (src/main/java/androidx/cardview/R.java)
  [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  d=$T/aar/x/test-$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=br.com.norbetro.conectividade
PROPS
