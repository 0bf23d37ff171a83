#!/usr/bin/env bash
# Installs what a clean machine lacks (Debian's aapt and framework resources), builds and runs all tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
mvn -B clean test
