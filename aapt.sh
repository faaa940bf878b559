#!/bin/sh
# Unpacks the AARs that $1 lists, then makes R and target/res.apk with aapt.
set -e
rm -rf target/aar target/r; mkdir -p target/aar target/r target/classes
res= pkgs=
for a in $(echo "$1" | tr : ' '); do
  d=target/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d target/classes; done
  [ ! -d $d/res ] || { grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g'; res="$res -S $d/res"; }
  [ ! -s $d/R.txt ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk
javac -d target/classes $(find target/r -name '*.java')
