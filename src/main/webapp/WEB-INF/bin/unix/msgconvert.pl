#!/bin/sh
# msgconvert.pl as MsOutlookDocConverter calls it (./msgconvert.pl in.msg > out.eml):
# Debian's msgconvert (libemail-outlook-message-perl), writing the mail to standard output.
PATH=/usr/local/bin:/usr/bin:/bin
export PATH
exec msgconvert --outfile - "$1"
