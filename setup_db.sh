#!/bin/bash
# Creates the role, the database and the tables the server uses on the local PostgreSQL
# (127.0.0.1:5432, reached as the superuser postgres). Safe to run again.
# Account and password are the program's defaults (tool settings specCheckerDbAccount / specCheckerDbPassword).
set -euo pipefail
cd "$(dirname "$0")"
PSQL="psql -h 127.0.0.1 -p ${PGPORT:-5432} -v ON_ERROR_STOP=1 -q"
$PSQL -U postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname='specchecker'" | grep -q 1 \
  || $PSQL -U postgres -c "CREATE ROLE specchecker LOGIN PASSWORD 'YOUR_DB_PASSWORD'"
$PSQL -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='specchecker'" | grep -q 1 \
  || $PSQL -U postgres -c "CREATE DATABASE specchecker OWNER specchecker ENCODING 'UTF8' TEMPLATE template0"
PGOPTIONS='-c client_min_messages=warning' $PSQL -U specchecker -d specchecker -f create_schema.sql
