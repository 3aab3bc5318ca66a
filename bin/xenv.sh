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
cp="$root/target/classes:$(cat "$root/target/classpath.txt")"
# first start of the engine: a passwds file (security.password.file.path) with the user admin, password admin
if [ -z "${XENV_MAIN:-}" ] && [ ! -f cust_config/version1/passwds ]; then
  java -cp "$cp" oracle.retail.xstore.passwd.PasswordFile cust_config/version1/passwds admin admin 1 XenvAdmin
fi
exec java -cp "$cp" "$@" "${XENV_MAIN:-oracle.retail.xenvironment.Xenvironment}"
