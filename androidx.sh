#!/usr/bin/env bash
# Run by Maven at initialize: Maven puts no AAR on a class path, so this fetches AndroidX's AARs,
# unzips their classes into target/classes, and has Debian's aapt make the R classes and the
# resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p $T/aar $T/gen $T/classes/com/android/tools $T/assets
S= P=
while read g v names; do for n in $names; do
  t=aar; [ "${n%:jar}" = "$n" ] || t=jar n=${n%:jar}
  d=$T/aar/$g.$n f=~/.m2/repository/androidx/${g//.//}/$n/$v/$n-$v.$t
  [ -f $f ] || mvn -q dependency:get -Dtransitive=false -Dartifact=androidx.$g:$n:$v:$t
  if [ $t = jar ]; then [ -d $d ] || unzip -qo $f -d $T/classes; mkdir -p $d; continue; fi
  if [ ! -d $d ]; then
    unzip -qo $f -d $d; unzip -qo $d/classes.jar -d $T/classes
    find $d -path '*/res/values*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d'
  fi
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done; done <<'LIST'
activity 1.9.3 activity activity-compose
annotation 1.4.0 annotation-experimental
annotation 1.8.0 annotation-jvm:jar
arch.core 2.2.0 core-common:jar core-runtime
autofill 1.0.0 autofill
collection 1.4.0 collection-jvm:jar
compose.animation 1.7.6 animation-android animation-core-android
compose.foundation 1.7.6 foundation-android foundation-layout-android
compose.material 1.7.6 material-icons-core-android material-ripple-android
compose.material3 1.3.1 material3-android
compose.runtime 1.7.6 runtime-android runtime-saveable-android
compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android ui-test-android ui-test-junit4-android
concurrent 1.1.0 concurrent-futures:jar
core 1.13.1 core core-ktx
customview 1.0.0 customview-poolingcontainer
emoji2 1.3.0 emoji2
graphics 1.0.1 graphics-path
interpolator 1.0.0 interpolator
lifecycle 2.8.7 lifecycle-common-jvm:jar lifecycle-livedata-core lifecycle-process lifecycle-runtime-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-compose-android lifecycle-viewmodel-savedstate
navigation 2.8.5 navigation-common navigation-runtime navigation-compose
savedstate 1.2.1 savedstate savedstate-ktx
startup 1.0.0 startup-runtime
tracing 1.1.0 tracing
versionedparcelable 1.1.1 versionedparcelable
test 1.5.0 core runner
test 1.8.0 monitor
test.ext 1.1.5 junit
test.espresso 3.5.0 espresso-core
test.espresso 3.7.0 espresso-idling-resource
LIST
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/r.apk
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf '%s\n' android_resource_apk=$T/r.apk android_merged_manifest=$PWD/src/main/AndroidManifest.xml \
  android_merged_assets=$T/assets android_custom_package=com.example.myfirstapp > $T/classes/com/android/tools/test_config.properties
