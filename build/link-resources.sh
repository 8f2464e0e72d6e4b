#!/bin/bash
# Links the app's resources with those of the support library AARs through Debian's aapt, as the
# Android build would: R.java for the app and for each AAR's package, and target/resources.apk
# (resources, manifest and uncompressed assets) that Robolectric loads. The AARs' classes are
# unpacked into target/classes (androidx.test's, a test dependency, into target/test-classes).
set -e
cd "$(dirname "$0")/.."
top=$PWD/target
res=(-S src/main/res)
packages=()
for aar in "$top"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    classes=$top/classes
    case $(basename "$aar") in androidx.test.*) classes=$top/test-classes ;; esac
    mkdir -p "$classes" && (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$top/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$top/generated-sources/r" -F "$top/resources.apk"
