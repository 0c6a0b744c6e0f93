#!/bin/bash
# Installe et démarre MariaDB, crée la base et son utilisateur d'après
# src/main/resources/database.properties, charge le schéma, et met le
# stand-in de connexion stubs/php_hashing.php là où UpdateDB l'appelle.
# Peut être relancé : chaque étape est sautée ou refaite sans dommage.
set -euo pipefail
cd "$(dirname "$0")/.."

SETTINGS=src/main/resources/database.properties
SCHEMA=src/main/resources/database/schema.sql
PHP_DIR=/var/www/game.example/html

setting() {
	sed -n "s/^[[:space:]]*$1[[:space:]]*=[[:space:]]*//p" "$SETTINGS" | tail -n 1 | tr -d '\r'
}
DB_NAME=$(setting name)
DB_USER=$(setting user)
DB_PASSWORD=$(setting password)

missing=()
for pkg in mariadb-server php-cli php-mysql; do
	dpkg-query -W -f='${Status}' "$pkg" 2>/dev/null | grep -q "install ok installed" || missing+=("$pkg")
done
if [ ${#missing[@]} -gt 0 ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q "${missing[@]}"
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
	for _ in $(seq 60); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
	mariadb-admin ping --silent
fi

mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mariadb -uroot "$DB_NAME" < "$SCHEMA"

mkdir -p "$PHP_DIR"
cp stubs/php_hashing.php "$PHP_DIR/php_hashing.php"
cp "$SETTINGS" "$PHP_DIR/database.properties"
echo "db-setup: MariaDB up, database '$DB_NAME' ready"
