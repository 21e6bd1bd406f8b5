#!/usr/bin/env bash
# 准备 MariaDB: 没有就从 Debian 安装, 没启动就启动; 建库与用户 sickhelp (见 custom/db.properties), 载入演示用户
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start || true
    for i in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS sickhelp DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'sickhelp'@'%' IDENTIFIED BY 'sickhelp';
CREATE USER IF NOT EXISTS 'sickhelp'@'localhost' IDENTIFIED BY 'sickhelp';
GRANT ALL ON sickhelp.* TO 'sickhelp'@'%', 'sickhelp'@'localhost';
SQL
mysql -uroot sickhelp < src/main/resources/user.sql
mysql -uroot sickhelp < stubs/users.sql
