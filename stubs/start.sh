#!/usr/bin/env bash
# The README's start command: starts the stand-ins that the app needs, then runs the app under
# Robolectric from the launcher intent (sgt.o8app.ui.StartTour). Screens go to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartTour -Dsurefire.failIfNoSpecifiedTests=false
