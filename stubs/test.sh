#!/bin/sh
# Builds and runs the tests: resolves and compiles online, then runs the tests offline
# inside a private network namespace (stubs/netns.sh).
#   bash stubs/test.sh [extra maven arguments, e.g. -DbuildDir=/tmp/x -Dtest=SomeTest]
set -e
cd "$(dirname "$0")/.."
mvn -B "$@" test -DskipTests
exec sh stubs/netns.sh mvn -B -o "$@" test
