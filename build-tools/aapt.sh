#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied the AARs).
#  1. unpack every AAR under target/aar/{main,test}/<name>/
#  2. extract classes.jar (+ libs/*.jar) of main AARs into target/classes, of test AARs into target/test-classes
#     (target/classes is on kotlinc's, javac's and surefire's class path; Maven puts no AAR there itself)
#  3. aapt (Debian, aapt1): R.java for the app package + target/resources.ap_ (compiled resources +
#     binary manifest); then a small R for every library package that has an R.txt
#  4. com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=$3
APP_PACKAGE=com.bradevan.phonesecurityalarmsystem
AAR=$TARGET/aar

# Library res dirs in priority order for aapt1 (left-most -S wins on a clash): consumers before the
# libraries they depend on; anything not named here follows in alphabetical order.
PRIORITY="material preference appcompat appcompat-resources fragment activity core"

rm -rf "$AAR/main" "$AAR/test" "$TARGET/generated-sources/r"
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

declare -A RES_OF=()
PKGS=()
for scope in main test; do
  out=$TARGET/classes
  [ "$scope" = test ] && out=$TARGET/test-classes
  shopt -s nullglob
  for aar in "$AAR/$scope-aars"/*.aar; do
    name=$(basename "$aar" .aar)
    d=$AAR/$scope/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/jni" ]; then echo "ERROR: $name ships native code (jni/)" >&2; exit 1; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_OF[${name%-*}]=$d/res      # key: artifactId (name minus -version)
      # aapt2-only syntax that aapt1 rejects, rewritten in the unpacked copy:
      #  <id name="x"/>                          -> <item type="id" name="x"/>
      #  <attr format="float" name="android:y"/> -> <attr name="android:y"/>  (re-declaring a framework attr's format)
      #  <dimen name="z">30%</dimen>             -> <item name="z" type="dimen" format="fraction">30%</item>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      #  and what Debian's framework-res.apk (API 29, aapt's -I) lacks: core's android:lStar (the last sed;
      #  its R field is re-added below) and material's API 31 dynamic colours (the *-v31 folders)
      rm -rf "$d"/res/*-v31
      #  forward references ="@id/x" to an id declared further down the same file: aapt1 needs "@+id/x"
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    # R.txt lists the resources the library's code may reach through its own R class
    # (its own and its dependencies'); AARs ship no R.class, so generate one for each such package.
    if [ -s "$d/R.txt" ] && [ "$scope" = main ]; then PKGS+=("$pkg"); fi
  done
done

RES_ARGS=(-S "$BASEDIR/src/main/res")
for a in $PRIORITY; do
  if [ -n "${RES_OF[$a]:-}" ]; then RES_ARGS+=(-S "${RES_OF[$a]}"); unset "RES_OF[$a]"; fi
done
for a in $(printf '%s\n' "${!RES_OF[@]}" | sort); do RES_ARGS+=(-S "${RES_OF[$a]}"); done

ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.ap_"

# Library R classes. `aapt --extra-packages p1:p2:...` would write a full copy of the app's R.java
# (2.3 MB, ~6300 fields) for each of the ~30 library packages: 70 MB of source for kotlinc and javac.
# Instead: make the app R's nested classes non-final and give each library package an R whose nested
# classes extend them; the JVM resolves getstatic androidx/appcompat/R$attr.x through the superclass.
APP_R=$TARGET/generated-sources/r/${APP_PACKAGE//.//}/R.java
# core reads R.styleable.ColorStateListItem_android_lStar: point it at the ColorStateListItem_lStar slot
sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$APP_R"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$pkg" = "$APP_PACKAGE" ] && continue
  f=$TARGET/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $TYPES; do echo "  public static class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"
  } > "$f"
done

cfg=$TARGET/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
