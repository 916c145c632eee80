#!/bin/sh
# The start: builds if needed (online), then inside the private network namespace (stubs/netns.sh)
# runs the launcher (src/test/java/com/syvorix/asus2/Launcher.java) offline under Robolectric. The
# launcher starts the stand-in devices on the folder (or on a few WAV files it writes when none is
# given), opens MainActivity, prints the texts on the screen and saves a screenshot.
#   bash stubs/start.sh [folder] [extra maven arguments, e.g. -DbuildDir=/tmp/x]
set -e
FOLDER=
if [ $# -gt 0 ] && [ "${1#-}" = "$1" ]; then
    FOLDER=$(cd "$1" && pwd)
    shift
fi
cd "$(dirname "$0")/.."
BUILD=target
for a in "$@"; do
    case $a in -DbuildDir=*) BUILD=${a#-DbuildDir=} ;; esac
done
mkdir -p "$BUILD"
SHOT=$(cd "$BUILD" && pwd)/screenshot.png
mvn -B -q "$@" test -DskipTests
sh stubs/netns.sh mvn -B -o -q "$@" test -Dtest=Launcher -Dstart.folder="$FOLDER" -Dstart.screenshot="$SHOT" \
    -Dorg.slf4j.simpleLogger.defaultLogLevel=warn
echo "Screenshot saved: $SHOT"
