#!/usr/bin/env bash
# Run by pom.xml (generate-sources): unpacks the AARs that Maven fetched, puts their classes on the
# class path (test-scope AARs on the test one only) and compiles the app's and the AARs' resources
# with Debian's aapt into target/resources.ap_, with R classes for the AARs' packages.
# Usage: build-res.sh TARGET_DIR GENERATED_R_DIR (from the project's folder)
set -euo pipefail
target=$1 gen=$2
manifest=src/main/AndroidManifest.xml res=src/main/res
framework=/usr/share/android-framework-res/framework-res.apk
main=" $(tr ':' ' ' < "$target/aars-main.txt") "
resdirs=() pkgs=()
for aar in $(tr ':' ' ' < "$target/aars-test.txt"); do
  name=$(basename "$aar" .aar) dir=$target/aars/$name out=$target/test-classes
  [[ $main == *" $aar "* ]] && out=$target/classes
  if [ ! -e "$out/.aar-$name" ] || [ ! -d "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # aapt1 knows neither the short <id name=".."/> nor the framework attr lStar (API 31)
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' {} + 2>/dev/null || true
    touch "$out/.aar-$name"
  fi
  [ "$out" = "$target/classes" ] || continue
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -M "$manifest" -S "$res" "${resdirs[@]}" -I "$framework" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/resources.ap_"
# an R class committed in src/main/java stands (its ids are pinned by res/values/public.xml)
for r in $(cd "$gen" && find . -name R.java); do
  if [ -e "src/main/java/$r" ]; then rm "$gen/$r"; fi
done
