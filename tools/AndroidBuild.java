// Build helper for a Maven-only Android build (no Android SDK, no Gradle), run by exec-maven-plugin as a
// single-file Java program:   java tools/AndroidBuild.java key=value ...
//
//   mode=classes  unpack each AAR of `aars`, copy its classes.jar and libs/*.jar contents into `classesDir`
//                 (target/classes or target/test-classes: that puts them on Maven's class paths)
//   mode=aapt     the same, then run aapt2 over the app's res + every AAR's res: the resource APK for
//                 Robolectric, R.java for the app package and for every AAR package whose code uses an R class.
//
// keys: aars (path list, File.pathSeparator), unpackDir, classesDir; for mode=aapt also
//       aapt (aapt2), manifest, res, assets (optional), frameworkRes, genDir, apk, minSdk, targetSdk, rPackage (the package of the app's R, when not the manifest's).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) o.put(a.substring(0, i), a.substring(i + 1));
        }
        String mode = o.getOrDefault("mode", "aapt");
        Path unpackDir = Paths.get(req(o, "unpackDir"));
        Path classesDir = Paths.get(req(o, "classesDir"));
        Files.createDirectories(classesDir);

        List<Path> aarDirs = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (String p : o.getOrDefault("aars", "").split(File.pathSeparator)) {
            if (!p.endsWith(".aar")) continue;
            Path aar = Paths.get(p);
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            for (int n = 2; !names.add(name); n++) name = name.replaceFirst("~\\d+$", "") + "~" + n; // same artifactId-version in two groups
            Path dir = unpackDir.resolve(name);
            unzip(aar, dir);
            aarDirs.add(dir);
            // classes.jar + libs/*.jar -> classesDir (so they are on the compile and test class path)
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path j : ds) jars.add(j);
                }
            }
            // skip when this AAR was already copied into this classesDir and has not changed since
            Path done = dir.resolve(".classes-done");
            String key = classesDir.toAbsolutePath().toString();
            if (Files.exists(done) && Files.readString(done).equals(key) && Files.isDirectory(classesDir)
                    && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) >= 0
                    && !isEmptyTree(classesDir)) continue;
            for (Path j : jars) extractClasses(j, classesDir);
            Files.writeString(done, key);
        }
        System.out.println("[AndroidBuild] " + aarDirs.size() + " AARs unpacked into " + unpackDir
                + ", classes into " + classesDir);
        if (!mode.equals("aapt")) return;

        // AARs that carry resources (-> aapt), and the package of every AAR whose code uses an R class
        // (non-empty R.txt) with the symbols it lists
        List<Path> resDirs = new ArrayList<>();
        Map<String, Set<String>> packages = new LinkedHashMap<>();
        Pattern pkg = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
        for (Path dir : aarDirs) {
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && !isEmptyTree(res)) resDirs.add(res);
            Path rtxt = dir.resolve("R.txt");
            boolean usesR = Files.exists(rtxt) ? Files.size(rtxt) > 0 : resDirs.contains(res);
            if (!usesR) continue;
            Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (!m.find()) continue;
            Set<String> symbols = packages.computeIfAbsent(m.group(1), k -> new HashSet<>());
            if (Files.exists(rtxt)) for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ");
                if (f.length >= 3) symbols.add(f[1] + " " + f[2]);
            } else symbols.add("*");
        }
        String manifest = req(o, "manifest");

        String aapt = req(o, "aapt");
        // R.java files are written to a scratch folder, then copied to genDir only where they changed,
        // so that an unchanged build does not recompile everything
        Path genFinal = Paths.get(req(o, "genDir"));
        Path gen = unpackDir.resolve("_r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // assets: the app's, then each AAR's (Gradle merges them the same way)
        List<String> assetDirs = new ArrayList<>();
        String assets = o.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) assetDirs.add(assets);
        for (Path dir : aarDirs)
            if (Files.isDirectory(dir.resolve("assets")) && !isEmptyTree(dir.resolve("assets")))
                assetDirs.add(dir.resolve("assets").toString());
        List<String> cmd = new ArrayList<>();
        // aapt2: compile each res folder to a zip of .flat files, then link them as overlays,
        // lowest priority first: the AARs in reverse class path order (dependencies before the
        // libraries that use them), the app's own res last.
        Path flat = unpackDir.resolve("_flat");
        Files.createDirectories(flat);
        List<Path> compiled = new ArrayList<>();
        for (Path res : resDirs) {
            Path z = flat.resolve(res.getParent().getFileName() + ".zip");
            if (!Files.exists(z) || Files.getLastModifiedTime(z).compareTo(Files.getLastModifiedTime(res.getParent().resolve(".unpacked"))) < 0)
                run(List.of(aapt, "compile", "--dir", res.toString(), "-o", z.toString()));
            compiled.add(z);
        }
        Collections.reverse(compiled);
        Path appZip = flat.resolve("_app.zip");
        if (!Files.exists(appZip) || newestIn(Paths.get(req(o, "res"))) > Files.getLastModifiedTime(appZip).toMillis()) {
            Files.deleteIfExists(appZip);
            run(List.of(aapt, "compile", "--dir", req(o, "res"), "-o", appZip.toString()));
        }
        cmd.addAll(List.of(aapt, "link", "--auto-add-overlay", "--manifest", manifest,
                "-I", req(o, "frameworkRes"), "--java", gen.toString(), "-o", req(o, "apk"),
                "--output-text-symbols", unpackDir.resolve("_R.txt").toString()));
        if (o.get("rPackage") != null) cmd.addAll(List.of("--custom-package", o.get("rPackage")));
        if (o.get("minSdk") != null) cmd.addAll(List.of("--min-sdk-version", o.get("minSdk")));
        if (o.get("targetSdk") != null) cmd.addAll(List.of("--target-sdk-version", o.get("targetSdk")));
        for (Path z : compiled) { cmd.add("-R"); cmd.add(z.toString()); }
        cmd.add("-R"); cmd.add(appZip.toString());
        for (String a : assetDirs) { cmd.add("-A"); cmd.add(a); }
        run(cmd);
        // like the Android Gradle plugin: each library package gets an R with only the symbols of
        // its R.txt, with the final ids from the app's R.txt (much less Java to compile)
        Map<String, String> finalIds = new LinkedHashMap<>();
        for (String line : Files.readAllLines(unpackDir.resolve("_R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) finalIds.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        for (Map.Entry<String, Set<String>> e : packages.entrySet())
            writeR(gen, e.getKey(), e.getValue().contains("*") ? finalIds.keySet() : e.getValue(), finalIds);
        sync(gen, genFinal);
    }

    /** Writes package.R with the given "type name" symbols, values from the app's R.txt. */
    static void writeR(Path gen, String pkg, Collection<String> symbols, Map<String, String> finalIds) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String sym : new TreeSet<>(symbols)) {
            String v = finalIds.get(sym);
            if (v == null) continue; // not in the final table (cannot happen for merged resources)
            String[] tv = v.split(" ", 2), tn = sym.split(" ", 2);
            String javaType = tv[0].equals("int[]") ? "int[]" : "int";
            types.computeIfAbsent(tn[0], k -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ').append(tn[1]).append(" = ")
                    .append(tv[1].trim()).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated from R.txt by tools/AndroidBuild.java */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
                    .append(t.getKey()).append("() {}\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
    }

    static void sync(Path from, Path to) throws IOException {
        Set<Path> seen = new HashSet<>();
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path rel = from.relativize(f), t = to.resolve(rel);
                seen.add(rel);
                if (Files.exists(t) && Files.mismatch(f, t) == -1) continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (Files.isDirectory(to)) try (var s = Files.walk(to)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
                if (!seen.contains(to.relativize(f))) Files.delete(f);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        String line = String.join(" ", cmd);
        System.out.println("[AndroidBuild] " + (line.length() > 400 ? line.substring(0, 400) + " ..." : line));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) {
            System.err.println("[AndroidBuild] failed with exit code " + rc + ": " + String.join(" ", cmd.subList(0, Math.min(4, cmd.size()))));
            System.exit(rc);
        }
    }

    static String req(Map<String, String> o, String k) {
        String v = o.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + k + "=...");
        return v;
    }

    static long newestIn(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    static boolean isEmptyTree(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.noneMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        Path stamp = dir.resolve(".unpacked");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(zip)) >= 0) return;
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path t = dir.resolve(e.getName()).normalize();
                if (!t.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.writeString(stamp, "");
    }

    static void extractClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
                Path t = out.resolve(n).normalize();
                if (!t.startsWith(out)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
