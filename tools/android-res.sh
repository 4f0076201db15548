#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources
# beside them), runs Debian's aapt over the app's and the AARs' resources (R classes and the
# resource package), and writes the file Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/classes" "$T/generated-sources/r"
androidx=() support=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-res/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    case "$name" in com.android.support.*|com.afollestad.*|me.zhanghai.*) support+=("$dir/res");; *) androidx+=("$dir/res");; esac
  fi
done
# aapt v1 rejects enum and flag attrs that the old support libraries define again after AndroidX:
# in the support libraries only, such a definition becomes a plain reference.
attrs=$(cat "${androidx[@]/%//values/values.xml}" 2>/dev/null | perl -ne 'print "$1\n" while /<attr\b[^>]*?\bname="([^":"]+)"/g' | sort -u | tr '\n' '|')
for res in "${support[@]}"; do
  for f in "$res"/values*/*.xml; do
    ATTRS="$attrs" perl -0pi -e 'my %a = map { $_ => 1 } split /\|/, $ENV{ATTRS};
      my $def = qr{<attr\b[^>]*?\bname="([^":"]+)"[^>]*?(?:/>|>.*?</attr>)}s;
      s{<declare-styleable\b.*?</declare-styleable>}{my $d = $&; $d =~ s/$def/$a{$1} ? "<attr ref=\"$1\"\/>" : $&/ge; $d}gse;
      s{\s*$def}{$a{$1} ? "" : $&}ge; s{<attr ref=}{<attr name=}g;' "$f"
  done
done
args=()
for res in "${androidx[@]}" "${support[@]}"; do args+=(-S "$res"); done
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralvatec.lays
PROPS
