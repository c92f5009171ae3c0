#!/usr/bin/env bash
# Android resource step of the Maven build (no Gradle, no Android SDK), run by exec-maven-plugin in
# generate-sources:
#
#   android-res.sh <basedir> <build-dir>
#
# 1. unpacks every AAR that maven-dependency-plugin copied to <build-dir>/aars/{main,test}: classes
#    into target/classes (test AARs into target/test-classes), res/ folders kept for aapt;
# 2. Versy (src/main): Debian's aapt makes R.java for com.pritanix.versyplus, its extra module R
#    packages and the libraries' R packages -> target/generated-sources/r, the resource apk
#    target/versy.ap_ and target/test-config/versy/com/android/tools/test_config.properties;
# 3. Torch (src/torch), a second program with its own manifest and resources: only
#    com/solsavia/chat/R.java joins the main compile (target/generated-sources/r-torch); all of its R
#    classes, whose library ids differ from Versy's, are compiled into target/torch-classes with its
#    own test_config.properties, put first on the class path of Torch's test run.
set -euo pipefail

BASEDIR=$(cd "${1:?usage: android-res.sh <basedir> <build-dir>}" && pwd)
TARGET=${2:-$BASEDIR/target}
mkdir -p "$TARGET"
TARGET=$(cd "$TARGET" && pwd)

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_DIR=$TARGET/aars
UNPACKED=$TARGET/aars/unpacked

command -v "$AAPT" >/dev/null 2>&1 || { echo "error: $AAPT not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "error: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

extract() { # <zip> <dest-dir>
  local zip dest=$2
  zip=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    unzip -qq -o "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

unpack_aar() { # <aar> <classes-dir>
  local aar=$1 out=$2 name dir jar
  name=$(basename "$aar" .aar)
  dir=$UNPACKED/$name
  rm -rf "$dir"
  extract "$aar" "$dir"
  mkdir -p "$dir/classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && extract "$jar" "$dir/classes"
  done
  rm -rf "$dir/classes/META-INF"
  mkdir -p "$out"
  cp -R "$dir/classes/." "$out/"
}

lib_res_args=()
lib_packages=()
shopt -s nullglob
for aar in "$AAR_DIR"/main/*.aar; do
  unpack_aar "$aar" "$TARGET/classes"
  dir=$UNPACKED/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    lib_res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  [ -n "$pkg" ] && lib_packages+=("$pkg")
done
for aar in "$AAR_DIR"/test/*.aar; do
  unpack_aar "$aar" "$TARGET/test-classes"
done

# aapt_app <src-dir> <app-package> <extra-app-packages> <r-java-dir> <apk> <config-dir>
aapt_app() {
  local src=$1 pkg=$2 extra_app=$3 gen=$4 apk=$5 cfg=$6 p extra assets
  local packages=("${lib_packages[@]}") assets_args=()
  for p in ${extra_app//:/ }; do packages+=("$p"); done
  extra=$(IFS=:; echo "${packages[*]}")
  assets=$TARGET/merged-assets/$pkg
  rm -rf "$assets"; mkdir -p "$assets"
  if [ -d "$src/assets" ]; then cp -R "$src/assets/." "$assets/"; assets_args=(-A "$assets"); fi
  rm -rf "$gen"; mkdir -p "$gen"; rm -f "$apk"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$src/AndroidManifest.xml" -S "$src/res" "${lib_res_args[@]}" \
    -I "$FRAMEWORK_RES" "${assets_args[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$apk"
  # aapt writes a Manifest class for declared permissions; the sources hold their own
  find "$gen" -name Manifest.java -delete
  mkdir -p "$cfg/com/android/tools"
  cat > "$cfg/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$src/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$apk
android_custom_package=$pkg
PROPS
  echo "android-res: $pkg: R -> $gen, resources -> $apk, config -> $cfg"
}

aapt_app "$BASEDIR/src/main" com.pritanix.versyplus \
  com.pritanix.versyplus.database:com.pritanix.versyplus.network:com.pritanix.core.common:com.pritanix.core.database \
  "$TARGET/generated-sources/r" "$TARGET/versy.ap_" "$TARGET/test-config/versy"

rm -rf "$TARGET/generated-sources/r-torch"
mkdir -p "$TARGET/generated-sources/r-torch"
if [ -f "$BASEDIR/src/torch/AndroidManifest.xml" ]; then
  TORCH_ALL=$TARGET/torch-r-all
  TORCH_CLASSES=$TARGET/torch-classes
  rm -rf "$TORCH_CLASSES"
  aapt_app "$BASEDIR/src/torch" com.solsavia.chat "" \
    "$TORCH_ALL" "$TARGET/torch.ap_" "$TORCH_CLASSES"
  mkdir -p "$TARGET/generated-sources/r-torch/com/solsavia/chat"
  cp "$TORCH_ALL/com/solsavia/chat/R.java" "$TARGET/generated-sources/r-torch/com/solsavia/chat/"
  javac -nowarn --release 8 -d "$TORCH_CLASSES" $(find "$TORCH_ALL" -name R.java)
fi
