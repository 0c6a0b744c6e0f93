#!/bin/bash
# Construit le projet et lance ses tests sur une machine neuve (Debian) :
# installe ce qui manque, prépare la base MariaDB et le certificat du site web stand-in, puis
# lance Maven sous Xvfb.
set -e
cd "$(dirname "$0")/.."

if ! command -v xvfb-run > /dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb xauth
fi
if [ -f scripts/db-setup.sh ]; then
    bash scripts/db-setup.sh
fi
bash scripts/web-key.sh
xvfb-run -a mvn -B test
