#!/bin/bash
# Lance le serveur de jeu stand-in (server.WhistServer) sur le port 5555, après avoir rechargé
# les joueurs de départ de stubs/seed.sql. Avant, une fois : bash scripts/db-setup.sh
# Il s'arrête par Ctrl-C, ou quand un admin demande l'arrêt avec un délai.
set -euo pipefail
cd "$(dirname "$0")/.."
SETTINGS=src/main/resources/database.properties
setting() {
	sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" "$SETTINGS" | tail -n 1 | tr -d '\r'
}
mariadb -u"$(setting user)" -p"$(setting password)" "$(setting name)" < stubs/seed.sql
exec bash scripts/run.sh server.WhistServer
