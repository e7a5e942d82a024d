#!/usr/bin/env bash
# The Android build's part that Maven lacks (shared/BUILD.md): puts the AARs' classes on the class
# path, links the app's and the AARs' resources with Debian's aapt v1 into R and the resources APK
# that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.solvevia.decibel
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# AAR classes: main ones into target/classes, test-only ones into target/test-classes.
unpack() { # aar-folder classes-folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/versions/*' 'module-info.class' 2>/dev/null || [ $? = 11 ]; }
    done
    rm -rf "$tmp"
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

# Resources: copies of the app's and each AAR's res/, rewritten where aapt v1 differs from aapt2.
rm -rf $T/res $T/generated-sources/r && mkdir -p $T/res/app $T/res/assets $T/generated-sources/r
fix() { # res-folder
  find "$1" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  if [ -d "$1/navigation" ]; then
    mkdir -p "$1/xml" && mv "$1"/navigation/* "$1/xml/" && rmdir "$1/navigation"
  fi
  find "$1" -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' {} +
}
[ -d src/main/res ] && cp -r src/main/res/. $T/res/app/
[ -d src/main/assets ] && cp -r src/main/assets/. $T/res/assets/
fix $T/res/app
libs=() packages=()
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d $T/res/$name
    fix $T/res/$name/res
    libs+=(-S $T/res/$name/res)
    packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)")
  fi
  unzip -qo "$aar" 'assets/*' -d $T/res/assets-tmp 2>/dev/null && cp -r $T/res/assets-tmp/assets/. $T/res/assets/ || true
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res/app "${libs[@]}" \
  -A $T/res/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_

# R: the app's inner classes lose final; each library package gets an R whose classes extend them.
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i -E 's/public static final class (\w+) \{/public static class \1 {/' "$R"
classes=$(grep -oE 'public static class \w+' "$R" | awk '{print $4}')
if grep -q 'public static class xml' "$R"; then # navigation graphs live in res/xml for aapt v1
  sed -i -E 's/^}\s*$//' "$R"
  echo "    public static class navigation extends xml {}" >> "$R" && echo "}" >> "$R"
fi
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$APP" ] && continue
  d=$T/generated-sources/r/${p//.//} && mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"
    for c in $classes; do echo "  public static class $c extends $APP.R.$c {}"; done
    echo "}"; } > "$d/R.java"
done

# Robolectric's view of the build.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
EOF
