#!/bin/sh
# Stand-in for the GSM modem: sms.sh CARRIER NUMBER TEXT appends the message to /run/netman/sms/outbox.
mkdir -p /run/netman/sms
printf 'To: %s (carrier: %s)\n%s\n\n' "$2" "$1" "$3" >> /run/netman/sms/outbox
