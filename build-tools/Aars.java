/*
 * Unpacks the Android library archives that Maven has downloaded into the two class-output
 * folders, and runs aapt to generate R classes and a packaged resource file for Robolectric tests.
 * main loops over the two scopes in a fixed order, main and then test. Within each scope it reads
 * every aar as a ZipFile. Nested jars go to unjar. Resource XML goes through forAapt1, and each
 * aar's res directory is appended to one shared aapt command line. unjar collects
 * META-INF/services lines into a map owned by the current scope, and main writes that map out only
 * after the scope's last aar. The merged manifest must exist before aapt starts, and the test
 * config points at files that aapt produces.
 */
import java.io.InputStream;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Run by Maven (generate-sources) from the project root, after dependency:copy-dependencies has put the
 * aars into target/aars/main and target/aars/test. For each aar: unpacks classes.jar and libs/*.jar into
 * target/classes (test-only aars into target/test-classes), merging META-INF/services; copies res/ into
 * target/aar-res/NAME with the rewrites aapt 1 needs. Then one aapt run writes R.java for the app and
 * each library package into target/generated-sources/r, and target/resources.ap_; last, Robolectric's
 * com/android/tools/test_config.properties goes into target/test-classes.
 */
public class Aars {
  /**
   * Serves three roles: the package for the app's R class, the replacement for ${applicationId},
   * and the package attribute added to the manifest.
   */
  static final String PKG = "com.torrarel";
  static final Path T = Path.of("target");

  public static void main(String[] args) throws Exception {
    // The command starts with the app's own src/main/res. One -S entry is appended for each
    // library that has resources, in sorted file-name order, and -A and --extra-packages come
    // last.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", "target/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
        "--custom-package", PKG, "-J", "target/generated-sources/r", "-F", "target/resources.ap_",
        "-S", "src/main/res"));
    // TreeSet removes duplicate library packages and sorts them, so --extra-packages has the same
    // value on every run.
    Set<String> packages = new TreeSet<>();
    for (String scope : List.of("main", "test")) {
      Path out = T.resolve(scope.equals("main") ? "classes" : "test-classes");
      // Each scope gets a fresh map, so test-classes receives service entries only from test-only
      // jars.
      Map<String, Set<String>> services = new TreeMap<>();
      try (var aars = Files.list(T.resolve("aars/" + scope))) {
        // Sorting fixes the unpack order. When two jars contain the same path, the later file
        // replaces the earlier one, and the -S order is fixed too.
        for (Path aar : aars.sorted().toList()) {
          // For example, target/aars/main/foo-1.0.aar gives the name foo-1.0, which is used for
          // the resource folder and for the main-scope check.
          String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
          // An aar that also appears in main was already unpacked into classes, so its test copy
          // is skipped entirely.
          if (scope.equals("test") && Files.exists(T.resolve("aars/main/" + name + ".aar"))) continue;
          Path res = T.resolve("aar-res/" + name);
          try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
              String n = e.getName();
              if (e.isDirectory()) continue;
              // Since && binds tighter than ||, this matches classes.jar, or any .jar under libs/.
              if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                unjar(zip.getInputStream(e), out, services);
              } else if (scope.equals("main") && n.startsWith("res/")) {
                // Drops the four-character "res/" prefix: res/values/values.xml becomes
                // target/aar-res/NAME/values/values.xml.
                Path f = res.resolve(n.substring(4));
                Files.createDirectories(f.getParent());
                // Every XML resource is rewritten, layouts included; other files such as images
                // are copied byte for byte.
                if (n.endsWith(".xml")) Files.writeString(f, forAapt1(new String(zip.getInputStream(e).readAllBytes())));
                else Files.copy(zip.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
              } else if (scope.equals("main") && n.equals("R.txt") && e.getSize() > 0) {
                String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
                // (?s) lets .* span line breaks, and the lazy .*? stops at the first package
                // attribute, so <manifest package="a.b"> yields a.b.
                packages.add(manifest.replaceFirst("(?s).*?package=\"([^\"]+)\".*", "$1"));
              }
            }
          }
          if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
      }
      // Runs once per scope, after every jar is read, so a service file declared by several jars
      // is written once with their lines merged.
      for (var s : services.entrySet()) {
        Path f = out.resolve(s.getKey());
        Files.createDirectories(f.getParent());
        Files.write(f, s.getValue());
      }
    }
    if (Files.isDirectory(Path.of("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
    // Packages are colon-joined, for example a.b:c.d, and aapt writes an R.java for each one.
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));

    // The "merged" manifest: the app's own, with the placeholder and package attribute Gradle would fill in.
    String manifest = Files.readString(Path.of("src/main/AndroidManifest.xml")).replace("${applicationId}", PKG);
    // The \b keeps the match on the <manifest tag itself, and the attribute is added only when the
    // app's manifest lacks one.
    if (!manifest.contains("package=")) manifest = manifest.replaceFirst("<manifest\\b", "<manifest package=\"" + PKG + "\"");
    // Must be written before aapt runs, because the -M argument points at this file.
    Files.writeString(T.resolve("AndroidManifest.xml"), manifest);
    Files.createDirectories(T.resolve("generated-sources/r"));
    // inheritIO sends aapt's output into the Maven log, and waitFor blocks until aapt exits.
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // Written after aapt succeeds so that resources.ap_ exists. Absolute paths let tests read it
    // from any working directory.
    Path config = T.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_merged_manifest=" + T.resolve("AndroidManifest.xml").toAbsolutePath()
        + "\nandroid_resource_apk=" + T.resolve("resources.ap_").toAbsolutePath()
        + "\nandroid_custom_package=" + PKG + "\n");
  }

  static void unjar(InputStream jar, Path out, Map<String, Set<String>> services) throws Exception {
    ZipInputStream in = new ZipInputStream(jar);
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      String n = e.getName();
      // Skipping each jar's MANIFEST.MF stops the jars from overwriting one another's manifest in
      // the output folder.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
      if (n.startsWith("META-INF/services/")) {
        // Keys are full entry paths. LinkedHashSet drops repeated provider lines and keeps the
        // first-seen order; strip removes trailing blank lines.
        services.computeIfAbsent(n, k -> new LinkedHashSet<>()).addAll(new String(in.readAllBytes()).strip().lines().toList());
        continue;
      }
      Path f = out.resolve(n);
      Files.createDirectories(f.getParent());
      Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** aapt 1 can't read these aapt2-era forms; android:lStar (API 31) is missing from framework-res (API 29). */
  static String forAapt1(String xml) {
    // The order of the steps matters. <attr format="float" name="android:lStar"/> first loses its
    // format, then matches the exact lStar form and becomes a local float attr named
    // android_lStar. Finally, lStar item values and android:lStar="…" attributes are removed.
    return xml.replace("<id name=", "<item type=\"id\" name=")
        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
        .replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>")
        .replaceAll("<item name=\"android:lStar\">[^<]*</item>|\\s+android:lStar=\"[^\"]*\"", "");
  }
}
