#!/usr/bin/env bash
# Resource build, run by Maven in generate-sources (pom.xml) once the AARs are copied
# to target/aars. Debian's aapt packs the app's res and every AAR's res into
# target/resources.ap_, which Robolectric reads, and writes the R classes of the
# library packages; com.galvarex.hub.R and androidx.fragment.R are committed and keep
# their ids. The AARs' classes go to target/classes.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aars
pins=target/pins/values
gen=target/generated-sources/aapt
mkdir -p "$pins" "$gen" target/classes

res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 refuses <id name="x"/>
        [ -f "$dir/res/values/values.xml" ] &&
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
        res+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case $package in androidx.appcompat|androidx.fragment) ;; *) packages+=("$package") ;; esac
done

# Public ids from the committed R classes; aapt 1 can't place their attr and anim types.
awk '
    /static final class/ { type = $5 }
    /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
        if (type == "styleable" || type == "attr" || type == "anim") next
        name = $4; id = $6; sub(/;/, "", id)
        if (type == "style") gsub(/_/, ".", name)
        if ((type, name) in seen) next
        seen[type, name] = 1
        if (type == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", name
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id
    }
    BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
    END { print "</resources>" }
' src/main/java/com/galvarex/hub/R.java src/main/java/androidx/fragment/R.java > "$pins/public.xml"

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S "${pins%/values}" "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J "$gen" \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --ignore-assets '!.*:!material_clock_display.xml:!material_clock_period_toggle.xml:!material_clock_period_toggle_land.xml:!material_clockface_view.xml:!material_radial_view_group.xml:!material_textinput_timepicker.xml:!material_timepicker.xml:!material_timepicker_dialog.xml'
