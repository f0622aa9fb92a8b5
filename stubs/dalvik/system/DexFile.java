/*
 * Stand-in for Android's dalvik.system.DexFile, for tests on the JVM only: never shipped.
 * It reads the file as a zip (a jar stands where an APK's dex would) and lists the classes in it.
 */
package dalvik.system;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DexFile {
    private final List<String> classNames;

    public DexFile(String fileName) throws IOException {
        try (ZipFile zip = new ZipFile(fileName)) {
            // Lists .class entries, where Android's DexFile reads dex.
            classNames = zip.stream().map(ZipEntry::getName).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.')).toList();
        }
    }

    public Enumeration<String> entries() {
        return Collections.enumeration(classNames);
    }
}
