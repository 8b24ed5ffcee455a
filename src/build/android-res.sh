#!/bin/bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources, cwd = ${basedir}).
#   in:  target/aar/*.aar (main libs, copied by dependency:copy), target/aar-test/*.aar (test libs),
#        src/main/AndroidManifest.xml, src/main/res, src/build/left-out.txt
#        target/tools/kotlin-android-extensions-*.jar (copied by dependency:copy)
#   out: target/all-src                    <- all sources less the ones left out
#        target/classes + target/test-classes  <- classes.jar of every aar
#        target/generated-sources/aapt         <- R.java of the app (+ R stubs for every library package)
#        target/resources.ap_                  <- binary resources apk for Robolectric
#        target/tools/kotlin-android-extensions-maven.jar <- the compiler plugin, relocated for kotlin-maven-plugin
# Needs Debian's aapt, android-framework-res and unzip.
set -euo pipefail
APP_PKG=$1
T=${2:-target}; mkdir -p "$T"; T=$(cd "$T" && pwd)   # the build dir, absolute
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework resources
command -v aapt >/dev/null && [ -f $FW ] && command -v unzip >/dev/null ||
  { echo "missing tools: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

# 0. kotlin-android-extensions is built for kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*);
#    kotlin-maven-plugin runs the unshaded kotlin-compiler (com.intellij.*): rewrite the package names
java src/build/Relocate.java $T/tools/*kotlin-android-extensions-[0-9]*.jar $T/tools/kotlin-android-extensions-maven.jar

# 0b. the files that the build compiles: every file of src/main/java but those in src/build/left-out.txt
#    (under a path that ends in src/main/java, as compile-report.sh reads it)
rm -rf $T/all-src; mkdir -p $T/all-src/src/main; cp -r src/main/java $T/all-src/src/main/java
{ grep -v '^\s*\(#\|$\)' src/build/left-out.txt || true; } | (cd $T/all-src/src/main/java && xargs -r rm -f)

# 1. unpack every aar into a directory of its own; its classes go onto the (test) classpath
unpack() { # aar-dir classes-dir
  for f in "$1"/*.aar; do
    if [ ! -e "$f" ]; then continue; fi
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d" "$2"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

# 2. library res: rewrite aapt2-only syntax into aapt v1 syntax (no-ops for old libraries)
libres=$(ls -d $T/aar/*/res 2>/dev/null || true)
if [ -n "$libres" ]; then
  find $libres -maxdepth 1 -type d -name 'navigation*' -exec rm -rf {} +   # aapt v1 has no navigation resources
  find $libres -type d -regex '.*/[a-z]+\(-[^/]*\)?-v3[0-9]' -prune -exec rm -rf {} +   # API 30+ folders (API 29 framework)
  find $libres -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find $libres -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +     # forward @id refs
  # <macro> (aapt2 only): inline @macro/x everywhere, then drop the definitions
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' $libres | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' > $T/macros.sed || true
  if [ -s $T/macros.sed ]; then
    grep -rl '@macro/' $libres | xargs sed -i -E -f $T/macros.sed
    grep -rl '<macro ' $libres | xargs sed -i -E 's#<macro name="[^"]+">[^<]*</macro>##g'
  fi
fi

# 3. tiny "android" overlay package for API 31 attributes the API 29 framework-res lacks (real ids)
mkdir -p $T/fwext/res/values
echo '<manifest package="android"/>' > $T/fwext/AndroidManifest.xml
cat > $T/fwext/res/values/public.xml <<'EOF'
<resources>
  <attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M $T/fwext/AndroidManifest.xml -S $T/fwext/res -F $T/fwext.apk
quiet() { grep -v '^ResourceType W' || true; }   # "entry count inconsistent"/"beyond type entryCount": expected with fwext.apk

# 4. aapt: app res first (wins), library res as overlays; R.java for the app package
gen=$T/generated-sources/aapt
rm -rf $gen; mkdir -p $gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res $(for r in $libres; do printf -- '-S %s ' $r; done) \
  -A src/main/assets -I $FW -I $T/fwext.apk -J $gen -F $T/resources.ap_ 2>&1 | quiet

# 5. every library package gets an R whose nested classes extend the app's R classes
#    (getstatic on a subclass resolves the inherited field), instead of aapt's full copy per package
R=$gen/${APP_PKG//.//}/R.java
sed -i 's/public static final class/public static class/' $R
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' $R)
for m in $T/aar/*/AndroidManifest.xml; do
  [ -s "$(dirname $m)/R.txt" ] || continue
  p=$(tr '\n' ' ' < $m | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] || continue
  mkdir -p $gen/${p//.//}
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > $gen/${p//.//}/R.java
done
echo "aapt: $(ls $T/aar/*.aar | wc -l) aars, R for $APP_PKG + $(($(find $gen -name R.java | wc -l) - 1)) library packages"
