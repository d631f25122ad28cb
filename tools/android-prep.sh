#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) in the project root, after maven-dependency-plugin wrote
# target/android/{aars-main,aars-test,asm-cp}.txt. Unpacks AAR classes into target/classes (test-only AARs
# into target/test-classes; Play services rewritten androidx -> android.support first), runs aapt v1
# (R.java + resources.ap_), and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
A=target/android FW=/usr/share/android-framework-res/framework-res.apk
[ -f $A/stamp ] && [ -d target/classes/android/support ] && [ -z "$(find pom.xml tools src/main/AndroidManifest.xml \
  src/main/res src/main/assets -newer $A/stamp 2>/dev/null | head -1)" ] && exit 0   # nothing changed
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then   # Debian packages
  [ "$(id -u)" = 0 ] || { echo "android-prep: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $A/x target/generated-sources/r && mkdir -p $A/x target/classes target/test-classes target/generated-sources/r
cat > $A/Dejetify.java <<'JAVA'
import java.io.*; import java.util.zip.*; import org.objectweb.asm.*; import org.objectweb.asm.commons.*;
public class Dejetify { // rewrites androidx.* references in jars back to android.support.* (args: in out in out ...)
  static final String[][] MAP = {{"androidx/annotation/", "android/support/annotation/"},
    {"androidx/fragment/app/", "android/support/v4/app/"}, {"androidx/core/app/", "android/support/v4/app/"},
    {"androidx/core/content/", "android/support/v4/content/"}, {"androidx/core/os/", "android/support/v4/os/"},
    {"androidx/core/graphics/drawable/", "android/support/v4/graphics/drawable/"},
    {"androidx/core/view/", "android/support/v4/view/"}, {"androidx/core/util/", "android/support/v4/util/"},
    {"androidx/collection/", "android/support/v4/util/"}, {"androidx/legacy/content/", "android/support/v4/content/"}};
  public static void main(String[] args) throws IOException {
    Remapper r = new Remapper(Opcodes.ASM9) { @Override public String map(String n) {
      for (String[] m : MAP) if (n.startsWith(m[0])) return m[1] + n.substring(m[0].length());
      if (n.startsWith("androidx/")) throw new IllegalStateException("no android.support mapping for " + n);
      return n; } };
    for (int i = 0; i < args.length; i += 2)
      try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[i]));
           ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[i + 1]))) {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
          byte[] b = in.readAllBytes();
          if (e.getName().endsWith(".class")) {
            ClassWriter cw = new ClassWriter(0); new ClassReader(b).accept(new ClassRemapper(cw, r), 0); b = cw.toByteArray(); }
          out.putNextEntry(new ZipEntry(e.getName())); out.write(b); out.closeEntry();
        }
      }
  }
}
JAVA
main_aars=$(tr ':' '\n' < $A/aars-main.txt) res=() pkgs=() dejet=() n=0
for aar in $(tr ':' '\n' < $A/aars-test.txt); do   # aars-test = every AAR, in Maven's resolution order
  n=$((n+1)); d=$A/x/$n-$(basename "$aar" .aar)     # numbered: two different runtime-1.1.1.aar exist
  unzip -qo "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$main_aars"; then
    dest=target/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  else dest=target/test-classes; fi              # androidx.test:monitor, espresso-idling-resource
  case "$aar" in */com/google/android/gms/*) mv "$d/classes.jar" "$d/ax.jar"; dejet+=("$d/ax.jar" "$d/classes.jar");; esac
  echo "$d $dest" >> $A/x/list
done
[ ${#dejet[@]} = 0 ] || java -cp "$(cat $A/asm-cp.txt)" $A/Dejetify.java "${dejet[@]}"
while read -r d dest; do
  for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi; done
done < $A/x/list
rm -rf target/classes/META-INF target/test-classes/META-INF
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J target/generated-sources/r -F $A/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PROPS
touch $A/stamp
