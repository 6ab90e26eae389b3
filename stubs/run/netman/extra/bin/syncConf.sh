#!/bin/sh
# Stand-in for the device's settings flush: writes the settings store through to its disk.
sync /run/netman/cfg/netman.conf 2>/dev/null || sync
