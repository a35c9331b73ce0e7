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
# the notification service's stand-in (stubs): its key, and the trust store and hosts file by which
# the program's JVM trusts its certificate and finds its host (*.amazonaws.com) on this machine
java -cp "$(cat start/target/classpath.txt)" COM.elrolix.fmeserver.standin.sns.StandInNotificationService setup
java -Djdk.net.hosts.file=data/sns/hosts -Djavax.net.ssl.trustStore=data/sns/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
	-cp "start/target/start-1.0-SNAPSHOT.jar:$(cat start/target/classpath.txt)" COM.elrolix.start.Main
