#!/usr/bin/env bash
# Stand-in for the smart card: a SoftHSM2 token (PIN 1234) holding a signing key (alias sign:
# digitalSignature, nonRepudiation) and an authentication key (alias auth: digitalSignature,
# keyEncipherment), made once under target/softhsm. Point SOFTHSM2_CONF at
# target/softhsm/softhsm2.conf to use it.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$PWD/target/softhsm
export SOFTHSM2_CONF=$dir/softhsm2.conf
[ -f "$dir/ready" ] && exit 0
rm -rf "$dir"
mkdir -p "$dir/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label card --pin 1234 --so-pin 12345678
for key in sign:digitalSignature,nonRepudiation auth:digitalSignature,keyEncipherment; do
  keytool -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 \
    -providerArg stubs/resources/digitalsignature/linux.properties -storepass 1234 \
    -alias "${key%%:*}" -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 3650 \
    -dname "CN=JUAN PEREZ MORA, SERIALNUMBER=CPF-01-0234-0567, O=PERSONA FISICA, C=CR" \
    -ext "KeyUsage:critical=${key#*:}"
done
touch "$dir/ready"
