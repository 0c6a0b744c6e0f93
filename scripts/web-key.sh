#!/bin/bash
# Fait, s'il manque, le certificat du site web stand-in (stubs/web/WebSite.java) pour ses deux noms
# d'hôte : target/web/site.p12 (clé et certificat, mot de passe whistweb, lu par WebSite) et
# target/web/trust.jks (le certificat seul, lisible sans mot de passe, passé aux clients par
# -Djavax.net.ssl.trustStore). Rien de cela n'est dans le dépôt.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=target/web
[ -f "$DIR/site.p12" ] && [ -f "$DIR/trust.jks" ] && exit 0
mkdir -p "$DIR"
rm -f "$DIR/site.p12" "$DIR/trust.jks"
keytool -genkeypair -alias web -keyalg RSA -keysize 2048 -validity 365 -storetype PKCS12 \
	-keystore "$DIR/site.p12" -storepass whistweb -dname CN=www.card-portal.example \
	-ext SAN=dns:www.card-portal.example,dns:www.cardgames.example
keytool -exportcert -alias web -keystore "$DIR/site.p12" -storepass whistweb -rfc -file "$DIR/site.pem"
keytool -importcert -noprompt -alias web -file "$DIR/site.pem" -storetype JKS \
	-keystore "$DIR/trust.jks" -storepass whistweb 2>/dev/null
