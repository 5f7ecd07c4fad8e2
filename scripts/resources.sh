#!/usr/bin/env bash
# Unpacks the support-library AARs for the compiler and runs Debian's aapt to make R and resources.ap_.
# Argument: the build directory (default: target).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes"
S_ARGS=()
PKGS=()
unpack() { # aar, folder, classes folder
  if [ ! -d "$2" ]; then
    mkdir -p "$2"
    (cd "$2" && jar xf "$1")
    if [ -f "$2/classes.jar" ]; then (cd "$3" && jar xf "$2/classes.jar"); fi
  fi
}
for a in "$T"/aars/*.aar; do
  [ -e "$a" ] || continue
  d=$T/aar/$(basename "$a" .aar)
  unpack "$a" "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
# test-scope AARs (androidx.test, which Robolectric needs) go to the test classes
for a in "$T"/test-aars/*.aar; do
  [ -e "$a" ] || continue
  unpack "$a" "$T/aar/test-$(basename "$a" .aar)" "$T/test-classes"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  "${S_ARGS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${EXTRA:+--extra-packages $EXTRA}
