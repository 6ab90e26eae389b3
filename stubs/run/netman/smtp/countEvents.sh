#!/bin/sh
# Stand-in helper of countLastDayEvents.sh and countLastWeekEvents.sh: exits with the number of
# event-log lines of the last $1 seconds (at most 255).
touch /run/netman/smtp/events.log
n=$(awk -v since=$(( $(date +%s) - $1 )) '$1 >= since' /run/netman/smtp/events.log | wc -l)
[ "$n" -gt 255 ] && n=255
exit "$n"
