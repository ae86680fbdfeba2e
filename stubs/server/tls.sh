#!/bin/bash
# Makes the stand-in server's self-signed TLS key and certificate (for the names in ./hosts) as the PKCS12 file $1,
# which the run's JVM takes as its trust store (-Djavax.net.ssl.trustStore=$1, password changeit). Kept if present.
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
exec keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
  -ext SAN=dns:backend.example,dns:api.imgbb.com,dns:onesignal.com -storetype PKCS12 -keystore "$1" -storepass changeit -keypass changeit
