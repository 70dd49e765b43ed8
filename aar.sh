#!/bin/bash
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes, and aapt links
# its res/ with the app's into target/res.apk (for Robolectric) and writes the libraries' R classes.
set -e
cd target
rm -rf gen && mkdir -p classes gen
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d && (cd $d && jar xf ../${a#aar/})
  (cd classes && jar xf ../$d/classes.jar)
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  --non-constant-id --custom-package androidx.appcompat --extra-packages $(IFS=:; echo "${pkgs[*]}") \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk -m -J gen
javac -nowarn -d classes $(find gen -name R.java)
