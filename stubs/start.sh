#!/usr/bin/env bash
# The README's start command: starts the stand-in server (stubs/server/standin/StandIn.java) on
# 127.0.0.1, then runs the app under Robolectric from the launcher intent (sgt.o8app.ui.StartTour)
# with the bootstrap URL (laozi.bootstrap.url) pointed at it, and stops the stand-in afterwards.
# Screens go to target/screens, the stand-in's log to target/standin/server.log.
#   bash stubs/start.sh [account password]     (default account: player01 / pass1234)
# Ports: STANDIN_HTTP_PORT (18080), STANDIN_HTTPS_PORT (18443), STANDIN_FDS_PORT (18090),
# STANDIN_CHAT_PORT (5222, the port the app takes while its setting xmpp.port is unset).
set -euo pipefail
cd "$(dirname "$0")/.."
ACCOUNT=${1:-player01}
PASSWORD=${2:-pass1234}
HTTP_PORT=${STANDIN_HTTP_PORT:-18080}
HTTPS_PORT=${STANDIN_HTTPS_PORT:-18443}
FDS_PORT=${STANDIN_FDS_PORT:-18090}
mkdir -p target/standin
javac -d target/standin/classes stubs/server/standin/*.java
java -Dstandin.chat.port="${STANDIN_CHAT_PORT:-5222}" -cp target/standin/classes standin.StandIn --http "$HTTP_PORT" --https "$HTTPS_PORT" --fds "$FDS_PORT" \
    --dir target/standin --account "$ACCOUNT:$PASSWORD" > target/standin/server.log 2>&1 &
STANDIN_PID=$!
trap 'kill "$STANDIN_PID" 2>/dev/null || true; wait "$STANDIN_PID" 2>/dev/null || true' EXIT
for _ in $(seq 1 90); do
    grep -q "stand-in ready" target/standin/server.log && break
    if ! kill -0 "$STANDIN_PID" 2>/dev/null; then cat target/standin/server.log; exit 1; fi
    sleep 1
done
grep -q "stand-in ready" target/standin/server.log || { cat target/standin/server.log; exit 1; }
mvn -B -q test -Dtest=StartTour -Dsurefire.failIfNoSpecifiedTests=false \
    -Dlaozi.bootstrap.url="http://127.0.0.1:$HTTP_PORT/Home/Index" \
    -Dlaozi.account="$ACCOUNT" -Dlaozi.password="$PASSWORD" \
    -Djavax.net.ssl.trustStore="$PWD/target/standin/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit
