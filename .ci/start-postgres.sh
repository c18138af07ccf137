#!/usr/bin/env bash
# Starts the PostgreSQL server the database export test writes to: localhost:5432, role and database "drtools"
# with password "drtools" (the test's default connection string
# jdbc:postgresql://localhost:5432/drtools?user=drtools&password=drtools). Installs PostgreSQL when missing.
# Safe to run again: an installed package, a running cluster, the role and the database are left as they are.
set -euo pipefail

if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  apt-get update -q
  apt-get install -y -q postgresql
fi

if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster --port 5432 "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r version cluster port status _ < <(pg_lsclusters -h | awk '$3 == 5432' | head -1)
if [ -z "${version:-}" ]; then
  echo "no PostgreSQL cluster on port 5432: $(pg_lsclusters -h)" >&2
  exit 1
fi
if [ "$status" != "online" ]; then
  pg_ctlcluster "$version" "$cluster" start
fi
for _ in $(seq 1 30); do
  pg_isready -q -h localhost -p 5432 && break
  sleep 1
done
pg_isready -h localhost -p 5432

psql_admin() {
  runuser -u postgres -- psql -p 5432 -v ON_ERROR_STOP=1 -qtA "$@"
}
if [ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'drtools'")" != "1" ]; then
  psql_admin -c "CREATE ROLE drtools LOGIN PASSWORD 'drtools'"
fi
if [ "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = 'drtools'")" != "1" ]; then
  psql_admin -c "CREATE DATABASE drtools OWNER drtools"
fi
