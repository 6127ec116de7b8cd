#!/usr/bin/env bash
# Builds the native credentials library stand-in (credentials.c) with gcc for this machine's own
# architecture, into OUT_DIR under the name ApiClient's System.loadLibrary asks for, with the secret
# from auth.secret in SETTINGS compiled in. Maven runs it at the compile phase; surefire then finds
# the library through -Djava.library.path=target/native.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
settings=${SETTINGS:-$root/stubs/standin.properties}
out=${OUT_DIR:-$root/target/native}

name=$(sed -n 's/.*System\.loadLibrary("\([^"]*\)").*/\1/p' "$root/src/main/java/com/dalvetix/esignpdf/webapi/ApiClient.java")
[ -n "$name" ] || { echo "no System.loadLibrary name in ApiClient.java" >&2; exit 1; }
secret=$(sed -n 's/^auth\.secret=//p' "$settings" | tr -d '\r')
[[ $secret =~ ^[A-Za-z0-9]+$ ]] || { echo "auth.secret in $settings must be letters and digits" >&2; exit 1; }

# JDK headers: JAVA_HOME_DIR (Maven passes its own java.home), else the JDK of the javac on PATH.
jdk=${JAVA_HOME_DIR:-${JAVA_HOME:-}}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$jdk/include/jni.h" ] || { echo "jni.h not found under $jdk/include (a JDK is needed)" >&2; exit 1; }
os=$(uname -s | tr '[:upper:]' '[:lower:]')

mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -Werror -I"$jdk/include" -I"$jdk/include/$os" \
    -DAUTH_SECRET="\"$secret\"" -o "$out/lib$name.so" "$here/credentials.c"
