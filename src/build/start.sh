#!/bin/bash
# Starts the app in its host (Robolectric) after the build: the backend stand-in, then the launcher screen
# LandingActivity; prints the screen it shows and exits 0 when it opened, 1 otherwise (com.dorderio.app.StartApp).
set -e
cd "$(dirname "$0")/../.."
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test.cp
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=src/test/resources/hosts \
    -Djavax.net.ssl.trustStore=src/test/resources/standin.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -cp "target/test-classes:target/classes:$(cat target/test.cp)" com.dorderio.app.StartApp
