#!/usr/bin/env bash
# Builds the library and the example, then loads the model file given as $1.
# It runs in the model's folder, where the loaders look for MTL files and textures.
set -e
MODEL="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$PWD/target/classes:$(cat target/classpath.txt)"
mkdir -p target/example
javac -nowarn -d target/example -cp "$CP" example/LoadModel.java
cd "$(dirname "$MODEL")"
xvfb-run -a java -Dj3d.rend=noop -cp "$OLDPWD/target/example:$CP" LoadModel "$(basename "$MODEL")"
