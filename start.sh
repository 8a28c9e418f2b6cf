#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with this plug-in, the example plug-in and the bundle jars or
# folders given as arguments. The platform is assembled from Maven Central under target/host.
# NO_BUILD=1 skips building the plug-in (the test build sets it, having built it already).
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
host=$root/target/host
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
java=$JAVA_HOME/bin/java
mvn="mvn -B -q"
dependency=org.apache.maven.plugins:maven-dependency-plugin:3.8.1

[ -n "${NO_BUILD:-}" ] || $mvn -DskipTests package
plugin=$(ls "$root"/target/com.intel.commons-*.jar)

if [ ! "$host/assembled" -nt host/pom.xml ]; then
  rm -rf "$host" && mkdir -p "$host/plugins"
  $mvn -f host/pom.xml $dependency:copy-dependencies -DoutputDirectory="$host/plugins"
  $mvn $dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$host"
  # Jars without OSGi headers are wrapped into bundles by bnd; e4 requires the batik names.
  printf 'Import-Package: *;resolution:=optional\nExport-Package: *;version=${Bundle-Version}\n' > "$host/wrap.bnd"
  wrap() { # jar bsn version
    "$java" -jar "$host/biz.aQute.bnd-7.1.0.jar" wrap -p "$host/wrap.bnd" -b "$2" -v "$3" -o "$host/plugins/$2.jar" \
      "$host/plugins/$1" && rm "$host/plugins/$1"
  }
  for part in css util constants i18n shared-resources; do
    wrap batik-$part-1.19.jar org.apache.batik.$part 1.19.0
  done
  wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.4
  wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0
  rm "$host"/plugins/animal-sniffer-annotations-*
  touch "$host/assembled"
fi

# The example plug-in is compiled into a folder bundle.
rm -rf "$root/target/example" && mkdir -p "$root/target/example"
cp -r example/META-INF example/plugin.xml "$root/target/example/"
"$JAVA_HOME/bin/javac" -nowarn --release 21 -d "$root/target/example" -cp "$plugin:$host/plugins/*" $(find example/src -name '*.java')

bundles=""
for bundle in "$host"/plugins/*.jar "$plugin" "$root/target/example" "$@"; do
  name=$(basename "$bundle")
  case "$name" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.dynamic.bundle-*)
      start="@2:start" ;;
    org.eclipse.core.runtime-*|log4j-api-*|log4j-core-*) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$(realpath "$bundle")$start"
done
mkdir -p "$host/configuration"
cat > "$host/configuration/config.ini" <<CONFIG
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls "$host"/plugins/org.eclipse.osgi-*.jar)
eclipse.application=org.eclipse.ui.ide.workbench
CONFIG

run=("$java" --enable-native-access=ALL-UNNAMED -Dlog4j2.level=INFO -jar "$(ls "$host"/plugins/org.eclipse.equinox.launcher-*.jar)"
     -install "$host" -configuration "file:$host/configuration/" -data "$host/workspace" -consoleLog -clean)
if [ -z "${DISPLAY:-}" ]; then run=(xvfb-run -a "${run[@]}"); fi
exec "${run[@]}"
