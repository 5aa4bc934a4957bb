#!/usr/bin/env bash
# Unpack every AAR that maven-dependency-plugin copied to $1/aar-files into $1/aars/<name>/
# and merge all their classes.jar + libs/*.jar into $1/classes (the module's output dir).
set -euo pipefail
T="$1"
rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/classes"
# betterpickers is built on the pre-AndroidX support library: rewrite it to AndroidX with jetifier ($2 = its class path)
BP="$T/aar-files/com.code-troopers.betterpickers.library.aar"
if [ -f "$BP" ] && [ -n "${2:-}" ]; then
  java -cp "$2" "$(dirname "$0")/Jetify.java" "$BP" "$T/jetified.aar"
  mv "$T/jetified.aar" "$BP"
fi
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$T/aars/$n"
  unzip -q -o "$f" -d "$T/aars/$n"
  for j in "$T/aars/$n/classes.jar" "$T/aars/$n"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*/module-info.class'
  done
done
echo "unpack-aars: $(ls "$T/aars" | wc -l) AARs unpacked into $T/aars"
