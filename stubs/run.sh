#!/usr/bin/env bash
# Starts the stand-in servers on loopback as the bundled config (src/main/assets/config) expects:
# the business server on 18080 and the chat server (prosody) on 15222. Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/stubs.cp -Dmdep.includeScope=test
mkdir -p target/xmpp
java -Dstub.xmpp.host=127.0.0.1 -Dstub.xmpp.port=15222 \
  -Djavax.net.ssl.trustStore=target/xmpp/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  --add-exports java.base/sun.security.util=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/stubs.cp)" stubserver.StubServer 18080 &
server=$!
trap 'bash stubs/xmpp/run.sh stop; kill $server 2>/dev/null' EXIT
until python3 -c 'import urllib.request; urllib.request.urlopen("http://127.0.0.1:18080/stub/imAccounts")' 2>/dev/null; do
  kill -0 $server || exit 1
  sleep 0.5
done
bash stubs/xmpp/run.sh http://127.0.0.1:18080 15222
wait $server
