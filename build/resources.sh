#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, runs Debian's aapt over the app's and the AARs'
# resources (R.java plus target/app.ap_ for Robolectric) and puts the AARs' classes on the class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes
for a in $t/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -o -q "$a" -d "$d"; }
done
res=()
for d in recyclerview-v7-28.0.0 cardview-v7-28.0.0 constraint-layout-1.1.3 support-compat-28.0.0; do
  res+=(-S $t/aar/$d/res)
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.recyclerview:android.support.v7.cardview:android.support.constraint:android.support.compat \
  -F $t/app.ap_
for a in $t/aar/*/classes.jar; do
  case $a in
    */monitor-*) unzip -o -q "$a" -d $t/test-classes ;;
    *) unzip -o -q "$a" -d $t/classes ;;
  esac
done
