#!/usr/bin/env bash
# Starts a program of this project in a working folder (settings and data live there).
#   bin/xenv.sh                       the engine, in run/engine
#   XENV_HOME=run/lead bin/xenv.sh    the engine in another folder
#   XENV_MAIN=<class> bin/xenv.sh     another main class (e.g. the desktop program or a stand-in server)
# Extra arguments go to java before the main class (e.g. -Ddtv.location.terminalNumber=2).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
if [ ! -f "$root/target/classpath.txt" ] || [ ! -d "$root/target/classes" ]; then
  (cd "$root" && mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
fi
work=${XENV_HOME:-$root/run/engine}
mkdir -p "$work"
cd "$work"
exec java -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" "$@" "${XENV_MAIN:-oracle.retail.xenvironment.Xenvironment}"
