#!/usr/bin/env bash
# Run after compile: removes from target/classes every class compiled from stubs/compile-only/,
# so that the payment SDK's optional modules are on javac's classpath but absent at run time.
# Usage: drop-compile-only.sh <stubs/compile-only> <target/classes>
set -euo pipefail
SRC=${1:?compile-only dir}
CLASSES=${2:?classes dir}
[ -d "$SRC" ] || exit 0
cd "$SRC"
find . -name '*.java' | while read -r f; do
  base=$CLASSES/${f%.java}
  rm -f "$base.class" "$base"\$*.class
done
