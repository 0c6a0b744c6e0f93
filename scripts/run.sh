#!/bin/bash
# Lance une classe du projet avec stubs/hosts, qui fait viser le nom du serveur de jeu
# (Version.HOST, play.example) et ceux du site web à cette machine, et avec le certificat du site
# web stand-in pour seul certificat de confiance (fait par scripts/web-key.sh s'il manque) :
#   bash scripts/run.sh client.Application | client.Checker | browser.AppletHost ID HACHAGE | server.WhistServer | web.WebSite
# Construit d'abord le projet (sans les tests) dans $BUILD_DIR (target/ par défaut) ; SKIP_BUILD=1
# saute cette étape ; sans CLASSE, construit seulement (et fait le certificat). client.Checker
# tourne dans stubs/, où il trouve mail_down.php.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
BUILD_DIR=${BUILD_DIR:-$ROOT/target}
cd "$ROOT"
if [ "${SKIP_BUILD:-0}" != 1 ]; then
	mvn -B -q -DbuildDir="$BUILD_DIR" -DskipTests compile dependency:build-classpath \
		-Dmdep.outputFile="$BUILD_DIR/classpath.txt" -Dmdep.includeScope=runtime
fi
bash scripts/web-key.sh
[ $# -gt 0 ] || exit 0
CP="$BUILD_DIR/classes:$(cat "$BUILD_DIR/classpath.txt")"
if [ "$1" = client.Checker ]; then cd stubs; fi
exec java -Djdk.net.hosts.file="$ROOT/stubs/hosts" -Djavax.net.ssl.trustStore="$ROOT/target/web/trust.jks" \
	-cp "$CP" "$@"
