#!/usr/bin/env bash
# Called by Maven (generate-sources): copies the sources of SRC to DEST, less the paths (relative to SRC,
# globs allowed) listed in EXCLUDES, the first-commit sources that don't compile yet (pom.xml, staged.excludes).
set -euo pipefail
SRC=${1:?src} DEST=${2:?dest} EXCLUDES=${3:-}
rm -rf "$DEST" && mkdir -p "$DEST" && cp -pr "$SRC/." "$DEST/"
cd "$DEST"
set -f
for pattern in $EXCLUDES; do
  set +f
  for f in $pattern; do rm -rf -- "$f"; done
  set -f
done
set +f
echo "staged $(find . -name '*.java' -o -name '*.kt' | wc -l) sources ($(echo $EXCLUDES | wc -w) exclude patterns)"
