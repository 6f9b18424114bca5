#!/usr/bin/env bash
# Starts the app as a user would here: the stand-in video server from stubs/, then the app's
# launcher activity under Robolectric (AppLauncher), which prints the screen and saves a picture.
set -euo pipefail
cd "$(dirname "$0")"

java stubs/server/VideoServer.java &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/8085) 2>/dev/null && break
    sleep 0.2
done
mvn -q -B test -Dtest=AppLauncher -DtrimStackTrace=false
