#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR to $T/aar/<scope>/. For each AAR: unpack it, put classes.jar and libs/*.jar into the
# class output (compile scope: target/classes, test scope: target/test-classes), and collect its
# res/, assets/ and manifest package. Then aapt (v1) compiles the app's resources with all
# library resources into R.java for the app package and every library package, plus the
# resource apk that Robolectric loads (binary resources mode).
set -eu
T=$1                                   # ${project.build.directory}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
set -- -S src/main/res                  # aapt -S/-A options: the app's own come first and win
if [ -d src/main/assets ]; then set -- "$@" -A src/main/assets; fi
PKGS=""
for scope in compile test; do
  if [ ! -d "$T/aar/$scope" ]; then continue; fi
  out=$T/classes
  if [ "$scope" = test ]; then out=$T/test-classes; fi
  mkdir -p "$out"
  for aar in "$T/aar/$scope"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
    if [ "$scope" = test ]; then continue; fi   # test-only AARs (androidx.test:monitor): classes only
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then set -- "$@" -S "$dir/res"; fi
    if [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ]; then set -- "$@" -A "$dir/assets"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case ":$PKGS:" in *":$pkg:"*) ;; *) PKGS="$PKGS${PKGS:+:}$pkg" ;; esac
  done
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "$@" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"
# aapt also writes Manifest.java (permission names) when the manifest declares <permission>;
# the project keeps its own pelvanix/com/karhbetna/Manifest.java, so drop the generated ones.
find "$T/generated-sources/r" -name Manifest.java -delete
