#!/bin/bash
# Stand-in TLS for the backend stand-in: a self-signed certificate naming every host of stubs/hosts
# (server.p12, for the server) and a trust store holding it (trust.p12, for the app's side).
#   tls.sh OUT_DIR HOSTS_FILE
set -euo pipefail
out=$1; hosts=$2
if [ -f "$out/trust.p12" ] && [ "$out/trust.p12" -nt "$hosts" ]; then exit 0; fi
rm -rf "$out"; mkdir -p "$out"
san=$(grep -v '^#' "$hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in -ext "SAN=$san"
keytool -exportcert -keystore "$out/server.p12" -storepass changeit -alias backend -file "$out/backend.crt"
keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias backend -file "$out/backend.crt"
