#!/bin/bash
# Unpacks the AARs' classes into target/classes and links res/ with aapt into R.java and resources.ap_.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "com.youdao.community:com.youdao.library:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -A src/main/assets -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ ${extra:+--extra-packages $extra}
