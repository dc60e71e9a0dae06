#!/usr/bin/env bash
# The app's start: the stand-in care server (stubs/server) and the app under Robolectric (src/test/.../Start.kt),
# doing the user's taps and typing given as one argument of ';'-separated actions (see README.md).
set -u
cd "$(dirname "$0")"
host=${NURSE_HOST:-127.0.0.1}
python3 stubs/server/server.py --host "$host" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
mvn -B -q test -Dtest=Start -Dnurse.host="$host" "-Dnurse.actions=${1:-}"
