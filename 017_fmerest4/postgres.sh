#!/usr/bin/env bash
# The PostgreSQL cluster of the REST API v4 (/fmerest4): Debian's server, a cluster of the program's
# own under data/pgdata on localhost:5433, and the server database loaded from
# 003_dataaccess/src/main/resources/schema_postgresql.sql.
#
#   postgres.sh start   installs PostgreSQL if missing, creates the cluster if missing, starts it,
#                       and creates and loads the database "fmeserver" if missing (the program's)
#   postgres.sh test    as start, then creates the database "fmeserver_test" anew (the tests')
#   postgres.sh test-done  stops the cluster if "test" started it
#   postgres.sh stop    stops the cluster
#
# Run it from anywhere; the folders are relative to the project's top folder. initdb and postgres
# refuse to run as root, so as root the cluster runs as the user "postgres" (Debian's package makes
# it). Connections are accepted from localhost only.
set -euo pipefail
cd "$(dirname "$0")/.."

PORT=${FMEREST4_PG_PORT:-5433}
SCHEMA=003_dataaccess/src/main/resources/schema_postgresql.sql
PGDATA_DIR=$PWD/data/pgdata

install_postgres() {
	if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
		echo "postgres.sh: installing PostgreSQL (Debian's package)"
		if [ "$(id -u)" = 0 ]; then
			apt-get update -q >/dev/null
			DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >/dev/null
		else
			sudo apt-get update -q >/dev/null
			sudo DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >/dev/null
		fi
	fi
	BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
}

# Runs a command as the cluster's owner: "postgres" when this script runs as root.
as_owner() {
	if [ "$(id -u)" = 0 ]; then
		runuser -u postgres -- "$@"
	else
		"$@"
	fi
}

psql_admin() {
	as_owner "$BIN/psql" -X -q -v ON_ERROR_STOP=1 -h localhost -p "$PORT" -U postgres "$@"
}

pick_data_dir() {
	mkdir -p data
	# The cluster's owner must reach the folder; where it cannot (a checkout under /root), the
	# cluster lives in the temporary folder instead.
	if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$PWD/data"; then
		PGDATA_DIR=${TMPDIR:-/tmp}/fmerest4-pgdata-$(echo "$PWD" | md5sum | cut -c1-8)
	fi
}

create_cluster() {
	if [ ! -f "$PGDATA_DIR/PG_VERSION" ]; then
		echo "postgres.sh: creating the cluster in $PGDATA_DIR"
		mkdir -p "$PGDATA_DIR"
		if [ "$(id -u)" = 0 ]; then
			chown postgres:postgres "$PGDATA_DIR"
		fi
		chmod 700 "$PGDATA_DIR"
		as_owner "$BIN/initdb" -D "$PGDATA_DIR" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
	fi
}

start_cluster() {
	if ! as_owner "$BIN/pg_ctl" -D "$PGDATA_DIR" status >/dev/null 2>&1; then
		as_owner "$BIN/pg_ctl" -D "$PGDATA_DIR" -w -t 60 -l "$PGDATA_DIR/server.log" \
			-o "-p $PORT -c listen_addresses=localhost -c unix_socket_directories=''" start >/dev/null
		echo "postgres.sh: PostgreSQL runs on localhost:$PORT"
	fi
}

# Creates the database (owned by the user "fmeserver") and loads the schema with its seed data.
create_database() {
	local db=$1
	psql_admin -d postgres -c "DO \$\$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'fmeserver') THEN
		CREATE ROLE fmeserver LOGIN PASSWORD 'fmeserver'; END IF; END \$\$;"
	psql_admin -d postgres -c "CREATE DATABASE $db OWNER fmeserver ENCODING 'UTF8'"
	psql_admin -d "$db" -c "SET ROLE fmeserver" -f - <"$SCHEMA"
	echo "postgres.sh: database $db loaded"
}

database_exists() {
	[ "$(psql_admin -d postgres -tA -c "SELECT 1 FROM pg_database WHERE datname = '$1'")" = 1 ]
}

case "${1:-start}" in
	start)
		install_postgres; pick_data_dir; create_cluster; start_cluster
		database_exists fmeserver || create_database fmeserver
		;;
	test)
		install_postgres; pick_data_dir; create_cluster
		if ! as_owner "$BIN/pg_ctl" -D "$PGDATA_DIR" status >/dev/null 2>&1; then
			touch data/pg-started-by-tests
		fi
		start_cluster
		psql_admin -d postgres -c "SET client_min_messages = warning" -c "DROP DATABASE IF EXISTS fmeserver_test WITH (FORCE)"
		create_database fmeserver_test
		;;
	test-done)
		if [ -f data/pg-started-by-tests ]; then
			rm -f data/pg-started-by-tests
			"$0" stop
		fi
		;;
	stop)
		install_postgres; pick_data_dir
		if [ -f "$PGDATA_DIR/PG_VERSION" ]; then
			as_owner "$BIN/pg_ctl" -D "$PGDATA_DIR" -w stop -m fast >/dev/null 2>&1 || true
		fi
		;;
	*)
		echo "usage: postgres.sh start|test|test-done|stop" >&2
		exit 2
		;;
esac
