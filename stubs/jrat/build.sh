#!/bin/sh
# Builds the profiler stand-in as shiftone-jrat.jar in the given folder (default: the current one).
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=$(cd "${1:-.}" && pwd)
tmp=$(mktemp -d)
javac -d "$tmp" "$src/JRat.java"
jar cfm "$out/shiftone-jrat.jar" "$src/MANIFEST.MF" -C "$tmp" .
rm -rf "$tmp"
