#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go into
# target/classes (the one folder on both class paths), their res into Debian's aapt, which makes
# R for the app and every library and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ]; then
    # aapt v1 with the API-29 framework: API 31's android:lStar becomes a local attr (same
    # R.styleable field name), and aapt2's <id name="X"/> an <item type="id">.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# Debian's API-29 framework-res lacks API 34's specialUse: aapt gets the manifest without it
# (Robolectric reads src/main/AndroidManifest.xml itself).
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 javac -nowarn -d "$T/classes"
