#!/usr/bin/env bash
# Installs the server's packages, starts Debian's PostgreSQL, makes the database and its role,
# then starts server.js in the background and waits until it answers.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund
pg_ctlcluster 15 main start 2>/dev/null || true
psql_admin() { su postgres -c "psql -qtA -v role=photomirror -v password=photomirror"; }
if ! echo "SELECT 1 FROM pg_roles WHERE rolname = :'role';" | psql_admin | grep -q 1; then
  echo "CREATE ROLE :\"role\" LOGIN PASSWORD :'password';" | psql_admin
fi
if ! echo "SELECT 1 FROM pg_database WHERE datname = :'role';" | psql_admin | grep -q 1; then
  su postgres -c "createdb -O photomirror photomirror"
fi
health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  nohup node server.js > server.log 2>&1 &
fi
for _ in $(seq 1 60); do
  if health; then echo "server up on 127.0.0.1:1337"; exit 0; fi
  sleep 1
done
cat server.log
exit 1
