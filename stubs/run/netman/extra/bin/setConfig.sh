#!/bin/sh
# Stand-in for the device's settings tool: setConfig.sh KEY VALUE stores one setting as a KEY=VALUE
# line of /run/netman/cfg/netman.conf, in place of the key's former line.
store=/run/netman/cfg/netman.conf
touch "$store"
{ grep -v "^$1=" "$store" || true; printf '%s=%s\n' "$1" "$2"; } > "$store.new"
mv "$store.new" "$store"
