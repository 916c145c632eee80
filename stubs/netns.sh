#!/bin/sh
# Runs its arguments inside a private network namespace (no packet leaves the machine):
# only the loopback device, up, with multicast on and the multicast route through it.
#   bash stubs/netns.sh <command> [args...]
exec unshare -n sh -c 'ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && exec "$@"' netns "$@"
