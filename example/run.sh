#!/usr/bin/env bash
# Builds the library and the example, then loads the model file given as $1.
set -e
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
mkdir -p target/example
javac -nowarn -d target/example -cp "$CP" example/LoadModel.java
xvfb-run -a java -Dj3d.rend=noop -cp "target/example:$CP" LoadModel "$1"
