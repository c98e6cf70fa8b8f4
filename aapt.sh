# Unpacks the AARs that Maven copied, then builds R and the resource package with Debian's aapt.
set -e
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/classes $t/r
res= pkgs=
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r --extra-packages ${pkgs#:} -F $t/app.ap_
mkdir -p $t/test-classes/com/android/tools
echo android_resource_apk=$PWD/$t/app.ap_ > $t/test-classes/com/android/tools/test_config.properties
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
