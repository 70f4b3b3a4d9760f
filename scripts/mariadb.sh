#!/usr/bin/env bash
# Makes MariaDB ready for the tests and the example: installs it when missing, starts it when it
# does not answer, and prepares the database and user that they log in with. Safe to run twice.
set -euo pipefail
export PATH="$PATH:/usr/sbin:/sbin"

if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server </dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start </dev/null
fi
for _ in $(seq 30); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
done

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS abysslib;
CREATE USER IF NOT EXISTS 'abysslib'@'localhost' IDENTIFIED BY 'abysslib';
CREATE USER IF NOT EXISTS 'abysslib'@'127.0.0.1' IDENTIFIED BY 'abysslib';
GRANT ALL ON abysslib.* TO 'abysslib'@'localhost', 'abysslib'@'127.0.0.1';
SQL
echo "MariaDB ready: database abysslib, user abysslib on localhost:3306"
