#!/bin/sh
# Compiles src/main/res with the support libraries' resources (Debian's aapt): R classes for program A's package
# plus every other R package the code imports, program A's resource package, and program B's from its own manifest.
set -e
cd "$(dirname "$0")/.."
t="${1:-target}"
res="-S src/main/res"; pkgs="com.samsung.smartviewad:com.samsung.account.sdk:com.pv.twonky"
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/generated-sources/r" "$t/program-b"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets --extra-packages "$pkgs" \
  -I $fw -J "$t/generated-sources/r" -F "$t/resources.ap_"
aapt package -f --auto-add-overlay -M src/program-b/AndroidManifest.xml $res -A src/main/assets -I $fw -F "$t/program-b/resources.ap_"
