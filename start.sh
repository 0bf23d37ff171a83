#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher (the manifest's MAIN/LAUNCHER intent, with
# MyApplication), against the servers' stand-in started in-process, and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest='AppStartTest#newUserSeesTheIntroTheTermsAndAcceptOpensLogin' -Dsurefire.failIfNoSpecifiedTests=false
