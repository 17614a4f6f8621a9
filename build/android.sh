#!/usr/bin/env bash
# Prepares what Maven cannot do for Android code on a JVM, before compilation:
#  - unpacks the AARs' classes into the class path (main ones into classes, test-only ones into test-classes);
#  - writes an R class for each AAR's package from its R.txt, with unique non-zero ids;
#  - compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt into a resources apk,
#    with R for ru.rustore.sdk.pay, and points Robolectric at it.
# Usage: build/android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
work=$target/aar/unpacked
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work" "$target/classes" "$target/test-classes/com/android/tools"

next_id=$((0x7f400000))
unpack() { # aar, class output dir
  local aar=$1 out=$2 dir
  dir=$work/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
  done
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -s "$dir/R.txt" ] && [ -n "$pkg" ] || return 0
  [ -f "$base/src/main/java/${pkg//.//}/R.java" ] && return 0
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" -v id="$next_id" '
    BEGIN { print "package " pkg ";\n\npublic final class R {"; type = "" }
    {
      if ($2 != type) { if (type != "") print "    }"; type = $2; print "    public static final class " type " {" }
      if ($1 == "int[]") { $1 = ""; $2 = ""; sub(/^ +/, ""); sub(/ /, " = "); print "        public static int[] " $0 ";" }
      else if (type == "styleable") print "        public static int " $3 " = " $4 ";"
      else { printf "        public static int %s = 0x%08x;\n", $3, id; id++ }
    }
    END { if (type != "") print "    }"; print "}"; print id > "/dev/stderr" }
  ' "$dir/R.txt" > "$gen/${pkg//.//}/R.java" 2> "$work/next_id"
  next_id=$(cat "$work/next_id")
}

for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay --custom-package ru.rustore.sdk.pay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
