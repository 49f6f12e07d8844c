#!/usr/bin/env bash
# Stand-in part: starts prosody on loopback for the chat (TLS certificate, trust store, accounts from the business stand-in).
# Usage: run.sh <business stand-in URL> [xmpp port, default 15222]   |   run.sh stop
# XMPP_DIR (default target/xmpp) holds data, log, pid, certs and truststore.jks (password changeit).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export XMPP_DIR="${XMPP_DIR:-$here/../../target/xmpp}"
mkdir -p "$XMPP_DIR" && XMPP_DIR="$(cd "$XMPP_DIR" && pwd)"
export XMPP_PLUGINS="$here" XMPP_STUB_URL="${1:-}" XMPP_PORT="${2:-${XMPP_PORT:-15222}}"
cfg="$here/prosody.cfg.lua" pid="$XMPP_DIR/prosody.pid"

stop() {
  if [ -s "$pid" ] && kill "$(cat "$pid")" 2>/dev/null; then
    while kill -0 "$(cat "$pid" 2>/dev/null)" 2>/dev/null; do sleep 0.2; done
  fi
  rm -f "$pid"
}
stop
[ "${1:-}" = stop ] && exit 0
[ -n "$XMPP_STUB_URL" ] || { echo "usage: $0 <business stand-in URL> [port] | $0 stop" >&2; exit 2; }
XMPP_STUB_URL="${XMPP_STUB_URL%/}"

mkdir -p "$XMPP_DIR/certs"
crt="$XMPP_DIR/certs/exampleco.crt" key="$XMPP_DIR/certs/exampleco.key" ts="$XMPP_DIR/truststore.jks"
if [ ! -s "$crt" ] || [ ! -s "$ts" ]; then
  rm -f "$ts"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=exampleco \
    -addext "subjectAltName=DNS:exampleco,DNS:group.exampleco" -keyout "$key" -out "$crt" 2>/dev/null
  keytool -importcert -noprompt -alias exampleco -file "$crt" -keystore "$ts" -storetype JKS -storepass changeit >/dev/null 2>&1
fi

rm -rf "$XMPP_DIR/data" "$XMPP_DIR/prosody.log" && mkdir -p "$XMPP_DIR/data"
python3 -c 'import json,sys,urllib.request
for a in json.load(urllib.request.urlopen(sys.argv[1])): print("%s\t%s" % (a["id"], a["password"]))' \
  "$XMPP_STUB_URL/stub/imAccounts" | while IFS=$'\t' read -r user pass; do
  prosodyctl --config "$cfg" register "$user" exampleco "$pass" >/dev/null
done

prosody --config "$cfg" -D
for _ in $(seq 50); do
  if grep -q "Activated service 'c2s' on \[127.0.0.1\]:$XMPP_PORT" "$XMPP_DIR/prosody.log" 2>/dev/null; then
    echo "xmpp: exampleco on 127.0.0.1:$XMPP_PORT, log $XMPP_DIR/prosody.log"
    echo "JVM: -Djavax.net.ssl.trustStore=$ts -Djavax.net.ssl.trustStorePassword=changeit --add-exports java.base/sun.security.util=ALL-UNNAMED"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start, see $XMPP_DIR/prosody.log" >&2
stop
exit 1
