#!/bin/bash
# Lance le serveur de jeu stand-in (server.WhistServer) sur le port 5555, après avoir rechargé
# les joueurs de départ de stubs/seed.sql, et en fond le site web stand-in (web.WebSite) sur le
# port 443. Avant, une fois : bash scripts/db-setup.sh
# Ils s'arrêtent par Ctrl-C, ou quand un admin demande l'arrêt du serveur avec un délai.
set -euo pipefail
cd "$(dirname "$0")/.."
SETTINGS=src/main/resources/database.properties
setting() {
	sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" "$SETTINGS" | tail -n 1 | tr -d '\r'
}
mariadb -u"$(setting user)" -p"$(setting password)" "$(setting name)" < stubs/seed.sql
bash scripts/run.sh
SKIP_BUILD=1 bash scripts/run.sh web.WebSite &
trap "kill $! 2>/dev/null" EXIT
SKIP_BUILD=1 bash scripts/run.sh server.WhistServer
