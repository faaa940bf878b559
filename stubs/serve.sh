#!/bin/sh
# Stand-in for the radio's API server, whose host can't be had here: serves this folder's JSON files
# on 127.0.0.1:8951 (the tests' radio51.baseURL) while it runs the command it is given.
cd "$(dirname "$0")/.."
python3 -m http.server 8951 --bind 127.0.0.1 --directory stubs >/dev/null 2>&1 &
trap "kill $!" EXIT
sleep 1
"$@"
