#!/bin/sh
# Stand-in for the device's event log count: the exit status is how many lines of
# /run/netman/smtp/events.log (each starting with its time in seconds since 1970) fall in the last week.
exec /run/netman/smtp/countEvents.sh 604800
