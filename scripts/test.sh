#!/usr/bin/env bash
# One command from a clean checkout: installs Debian's aapt and framework-res if missing, then builds and runs
# every Robolectric test from the root (pass `-Dtest=StartApp` etc. through "$@").
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
exec mvn -B test "$@"
