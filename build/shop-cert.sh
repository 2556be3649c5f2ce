#!/usr/bin/env bash
# Build step for Maven: the shop server stand-in's key pair (TARGET/shop.p12), a trust store holding
# its certificate (TARGET/truststore.jks) and a hosts file mapping the shop's names to this machine
# (TARGET/hosts). The JVMs that run the app get them with -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
set -euo pipefail
target=$1
mkdir -p "$target"
cd "$target"
rm -f shop.p12 shop.crt truststore.jks
keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname "CN=www.shop.example" -ext "SAN=dns:www.shop.example,dns:api.shop.example" \
    -keystore shop.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias shop -keystore shop.p12 -storepass changeit -file shop.crt
keytool -importcert -noprompt -alias shop -file shop.crt -keystore truststore.jks -storetype JKS -storepass changeit
printf '127.0.0.1 localhost www.shop.example api.shop.example\n' > hosts
