#!/bin/sh
# Stand-in for the web project's backend (its Gradle wrapper): prints the folder it runs in and the
# arguments it got, then keeps running until it is ended.
echo "backend stand-in running in $(pwd) with arguments: $*"
exec sleep infinity
