/*
 * Copies the class files out of Android archives into one plain folder: main takes an input folder
 * (args[0]) and an output folder (args[1]), opens each .aar found directly in the input folder as
 * a zip, and streams each classes.jar or libs/ jar entry into unjar. unjar extracts that jar
 * straight from the stream, and files from all jars land in the same tree.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Unpacks classes.jar and libs/*.jar of every AAR in a folder into a classes folder (Maven can't put AARs on a class path). */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]);
        // Made absolute and normalized so the startsWith check in unjar compares paths in the same
        // form.
        Path out = Paths.get(args[1]).toAbsolutePath().normalize();
        Files.createDirectories(out);
        // The output folder is still created when the input folder is missing.
        if (!Files.isDirectory(aars)) return;
        try (var list = Files.list(aars)) {
            for (Path aar : (Iterable<Path>) list.filter(p -> p.toString().endsWith(".aar"))::iterator) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                unjar(in, out);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = jar.getNextEntry()) != null) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path target = out.resolve(e.getName()).normalize();
                // Rejects entries such as ../x that would resolve outside the output folder.
                if (!target.startsWith(out)) throw new IOException("entry outside the folder: " + e.getName());
                Files.createDirectories(target.getParent());
                // REPLACE_EXISTING means a path found in two jars keeps whichever jar is extracted
                // last.
                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
