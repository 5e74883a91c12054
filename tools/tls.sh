#!/usr/bin/env bash
# Build step (pom.xml, generate-test-resources): the self-signed certificate of the app server stand-in
# (stubs/server), for app.example, files.example, api.example, server.example, console.example and
# localhost. Writes <dir>/server.p12 (key and certificate) and <dir>/truststore.p12 (the certificate),
# both with password "changeit"; keeps them if they exist. Usage: tls.sh <dir>
set -euo pipefail
dir=$1 pass=changeit
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir" && rm -f "$dir/server.p12" "$dir/truststore.p12"
keytool -genkeypair -alias appserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
  -ext SAN=dns:app.example,dns:files.example,dns:api.example,dns:server.example,dns:console.example,dns:localhost,ip:127.0.0.1 \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -alias appserver -keystore "$dir/server.p12" -storepass $pass -file "$dir/server.cer"
keytool -importcert -noprompt -alias appserver -file "$dir/server.cer" -keystore "$dir/truststore.p12" \
  -storetype PKCS12 -storepass $pass
