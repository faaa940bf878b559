#!/bin/sh
# Stand-in for the radio's API server: serves this folder on 127.0.0.1:8951 while it runs the given command.
cd "$(dirname "$0")/.."
python3 -m http.server 8951 --bind 127.0.0.1 --directory stubs >/dev/null 2>&1 &
trap "kill $!" EXIT
sleep 1
"$@"
