#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes in target/classes, and has Debian's aapt make the R classes (com.test.cm17 and each AAR's
# package, with matching ids) and target/resources.ap_ from src/main/res, the AARs' res and src/main/assets.
set -e
cd "$(dirname "$0")/target"
rm -rf aar r && mkdir -p aar r classes
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    -A ../src/main/assets -J r -F resources.ap_ --custom-package com.test.cm17 --extra-packages "${pkgs#:}"
