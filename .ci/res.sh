#!/bin/sh
# Links the app's and the AARs' resources with Debian's aapt and writes every R class the code imports.
# usage: res.sh TARGET_DIR BASEDIR
set -e
t=$1; b=$2; res=''; pk='com.dc.angry.api:com.dc.angry.plugin_lp_dianchu:com.dc.angry.tools:com.dc.angry.abstraction:com.dc.angry.plugin_ad:com.dc.angry.plugin_dc_protocol:com.dc.angry.plugin_dc_webview'
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -J "$t/generated-sources/r" -M "$b/src/main/AndroidManifest.xml" \
  -S "$b/src/main/res" -A "$b/src/main/assets" $res --extra-packages "$pk" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
