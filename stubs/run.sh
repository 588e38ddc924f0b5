#!/usr/bin/env bash
# Starts the program here with its stand-ins from stubs/: builds if needed, starts what is not yet
# running (the HSQLDB server, the signing service stand-in), makes the SoftHSM token once, then
# runs DesktopRuntime with the card reader stand-in and the token, taking the launch argument
# (JAVA_OPTS adds JVM options, such as -Duser.language=es).
set -euo pipefail
cd "$(dirname "$0")/.."
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { for _ in $(seq 100); do listening "$1" && return; sleep 0.2; done; echo "nothing on port $1" >&2; exit 1; }

[ -d target/lib ] && [ -d target/test-classes/stubs ] || mvn -B -q package -DskipTests
bash stubs/softhsm-token.sh
cp="target/test-classes:target/classes:target/lib/*"
if ! listening 9001; then
  mkdir -p target/db
  nohup java -cp target/lib/hsqldb-2.7.4.jar org.hsqldb.server.Server --database.0 file:target/db/bacdesktop \
    --dbname.0 bacdesktop > target/hsqldb.log 2>&1 &
  wait_for 9001
fi
if ! listening 8080; then
  version=$(sed -n 's/^desktop.version=//p' src/main/resources/desktop.properties)
  nohup java -cp "$cp" stubs.SigningServiceStub "$version" > target/signing-service.log 2>&1 &
  wait_for 8080
fi
mkdir -p ~/.BAC/Desktop
SOFTHSM2_CONF=$PWD/target/softhsm/softhsm2.conf exec java ${JAVA_OPTS:-} -Djava.security.properties=stubs/java.security \
  -Djavax.smartcardio.TerminalFactory.DefaultType=Stub -Dstubs.card.file=target/card \
  -cp "$cp" net.rendatec.desktop.runtime.DesktopRuntime "$@"
