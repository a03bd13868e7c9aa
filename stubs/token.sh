#!/bin/bash
# Stand-in for the A3 USB token: makes a SoftHSM 2 token (Debian's softhsm2) in DIR holding a new
# RSA 2048 key and a self-signed certificate shaped like an ICP-Brasil one: CN "FULANO DE TAL:<CPF>"
# and the otherName 2.16.76.1.3.1 (birth date, CPF, NIS, RG, issuer and state). User PIN 1234.
# Usage: stubs/token.sh DIR [CPF]   (CPF defaults to 12345678901)
set -euo pipefail
DIR=$(mkdir -p "$1" && cd "$1" && pwd)
CPF=${2:-12345678901}
ALIAS="FULANO DE TAL:$CPF"
MODULO=/usr/lib/softhsm/libsofthsm2.so

rm -rf "$DIR/tokens" && mkdir -p "$DIR/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$DIR" > "$DIR/softhsm2.conf"
export SOFTHSM2_CONF="$DIR/softhsm2.conf"
softhsm2-util --init-token --free --label assinador --so-pin 4321 --pin 1234 > /dev/null

# dados do titular: nascimento (ddMMyyyy), CPF (11), NIS (11), RG (15), órgão emissor e UF
DADOS="01021980${CPF}10987654321000000001234567SSPPE"
printf '[req]\ndistinguished_name = dn\nx509_extensions = ext\n[dn]\n[ext]\nsubjectAltName = @nomes\n[nomes]\notherName.1 = 2.16.76.1.3.1;FORMAT:ASCII,OCT:%s\nemail.1 = fulano@example.com\n' "$DADOS" > "$DIR/openssl.cnf"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -config "$DIR/openssl.cnf" -keyout "$DIR/chave.pem" \
	-out "$DIR/certificado.pem" -subj "/C=BR/O=ICP-Brasil/CN=$ALIAS" 2> /dev/null
openssl pkcs12 -export -in "$DIR/certificado.pem" -inkey "$DIR/chave.pem" -name "$ALIAS" \
	-out "$DIR/titular.p12" -passout pass:1234

printf 'name=SoftHSM\nlibrary=%s\n' "$MODULO" > "$DIR/pkcs11.cfg"
keytool -importkeystore -noprompt -srckeystore "$DIR/titular.p12" -srcstoretype PKCS12 -srcstorepass 1234 \
	-srcalias "$ALIAS" -destkeystore NONE -deststoretype PKCS11 -deststorepass 1234 -destalias "$ALIAS" \
	-addprovider SunPKCS11 -providerArg "$DIR/pkcs11.cfg" > /dev/null
rm -f "$DIR/chave.pem" "$DIR/titular.p12"

echo "export SOFTHSM2_CONF=$DIR/softhsm2.conf"
