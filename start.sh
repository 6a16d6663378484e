#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins; type commands (see README.md) on standard input.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/test-classes/standin/Launcher.class ] || [ -n "$(find src stubs pom.xml -newer target/test-classes/standin/Launcher.class -print -quit)" ]; then
  mvn -q -B -DskipTests test-compile >&2 </dev/null
fi
exec java --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -Dmaven.repo.local="$HOME/.m2/repository" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" standin.Launcher
