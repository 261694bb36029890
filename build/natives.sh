#!/bin/sh
# Builds each native stand-in stubs/native/<name>.c into <out>/lib<name>.so (JNI).
set -e
cd "$(dirname "$0")/.."
out="$1"; mkdir -p "$out"
jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" "$c" -o "$out/lib$n.so"
done
