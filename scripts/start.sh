#!/usr/bin/env bash
# Starts the app as its users would: the stub server on 127.0.0.1, MainActivity (the manifest's launcher) under
# Robolectric with makkahclock.server pointing at it; prints the texts of the screen it shows.
set -euo pipefail
cd "$(dirname "$0")/.."
exec bash scripts/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
