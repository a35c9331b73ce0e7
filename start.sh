#!/usr/bin/env bash
# The program's start: builds what it needs, then runs every web application of the build in one
# servlet container on localhost:8080. Run it from anywhere; the data and resources folders are
# made under the project's top folder. Ctrl-C stops everything it started.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests install
# the server database of /fmerest4 (PostgreSQL on localhost:5433), stopped again on exit
bash 017_fmerest4/postgres.sh start
trap 'bash 017_fmerest4/postgres.sh stop' EXIT
java -cp "start/target/start-1.0-SNAPSHOT.jar:$(cat start/target/classpath.txt)" COM.elrolix.start.Main
