/*
 * Takes the project folder as its only argument and reads two AAR path lists written into target
 * beforehand, one for the main scope and one for the test scope. The loop walks only the test
 * list, so an AAR must appear there to be unpacked at all; the main list only decides its scope.
 * Every jar of a scope lands in one class folder, and the resource folders of main AARs join a
 * single aapt call. The properties file is written only after aapt succeeds.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path,
 * so this unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 * target/test-classes), runs Debian's aapt to make R and the resource APK, and writes the
 * test_config.properties through which Robolectric finds the app.
 */
public class PrepareAndroid {

    public static void main(String[] args) throws Exception {
        // args[0] is the project base folder; with no argument, the run ends in
        // ArrayIndexOutOfBoundsException.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> mainAars = read(target.resolve("aars-main.txt"));
        List<String> allAars = read(target.resolve("aars-test.txt"));
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", base + "/src/main/AndroidManifest.xml",
                "-S", base + "/src/main/res"));
        for (int i = 0; i < allAars.size(); i++) {
            String aar = allAars.get(i);
            // Two AARs share the file name runtime-1.1.1, so each gets a folder by number
            Path dir = target.resolve("aar/" + i);
            unzip(Paths.get(aar), dir);
            // Membership is tested by exact path string, so both lists must spell each path the
            // same way.
            boolean main = mainAars.contains(aar);
            Path classes = target.resolve(main ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            // classes.jar is listed even when absent; the exists check below then skips it.
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                // try-with-resources closes the directory stream that Files.list keeps open.
                try (var libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // All jars of a scope unpack into one folder with REPLACE_EXISTING, so a class
                    // present in two jars ends up as whichever copy was unpacked last.
                    unzip(jar, classes);
                }
            }
            // Resource folders of test-only AARs stay out of the package.
            if (main && Files.isDirectory(dir.resolve("res"))) {
                aapt.addAll(Arrays.asList("-S", dir.resolve("res").toString()));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -A adds the app's assets to the APK, -I links against the framework resources, -J writes
        // R.java and -F writes the resource APK. --extra-packages makes aapt also write an R class
        // in each listed package, carrying the same ids.
        aapt.addAll(Arrays.asList("-A", base + "/src/main/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(),
                "--extra-packages", "android.support.v7.appcompat:android.support.compat:"
                        + "android.support.v7.recyclerview:android.support.coordinatorlayout"));
        // inheritIO shows aapt's output in the build log, and a non-zero exit stops the run before
        // the config is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Robolectric looks for test_config.properties on the test class path under
        // com/android/tools; its keys point it at the manifest, resource APK, assets and package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base + "/src/main/AndroidManifest.xml",
                "android_resource_apk=" + apk,
                "android_merged_assets=" + base + "/src/main/assets",
                "android_custom_package=com.mivorio.dev738650.app832812"));
    }

    private static List<String> read(Path file) throws IOException {
        // The file is decoded in the default charset and split on the platform path separator, ':'
        // on Linux; an empty or blank file gives an empty list.
        String text = new String(Files.readAllBytes(file)).trim();
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(java.io.File.pathSeparator));
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are made for each file, because an archive need not list
                    // directory entries before their files.
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only the current entry from zin, and getNextEntry then
                    // moves on to the next one.
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
