#!/bin/bash
# Makes the stub server's key (server.p12) and the trust store the app's JVM uses (truststore.p12),
# for every host name in stubs/hosts. Called by Maven in generate-test-resources.
set -euo pipefail
OUT=${1:?usage: make-keystore.sh <output dir>}
HOSTS=$(dirname "$0")/hosts
mkdir -p "$OUT"
[ "$OUT/server.p12" -nt "$HOSTS" ] && [ -f "$OUT/truststore.p12" ] && exit 0
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.cer"
SAN=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$HOSTS"),ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer"
keytool -importcert -noprompt -alias stub -file "$OUT/server.cer" -keystore "$OUT/truststore.p12" \
  -storetype PKCS12 -storepass changeit
