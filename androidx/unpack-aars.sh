#!/bin/bash
# Unzips each AAR listed in TARGET/aars.txt: classes.jar and libs/*.jar into TARGET/classes, and
# the whole AAR (res/, R.txt, AndroidManifest.xml) into TARGET/aars/<name>/ for resource linking.
set -euo pipefail
target=$1
rm -rf "$target/aars"
mkdir -p "$target/classes" "$target/aars"
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir="$target/aars/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" > /dev/null
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" > /dev/null; fi
    done
done
