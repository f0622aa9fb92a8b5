/*
 * Collects the fully qualified names of the classes under a root package and loads each one
 * without initializing it. On Android the names come from the dex listing of the APK, located
 * through its AndroidManifest.xml resource. Otherwise every class-path location of the package
 * path is read, as jar entries or by recursing through folders. Both routes can yield classes
 * outside the package, so the names are filtered by prefix afterwards. Any failure is rethrown as
 * a RuntimeException naming the package.
 */
package com.selsarel.di;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Finds the classes of a package and its subpackages through the thread's context class loader.
 */
final class PackageScanner {
    private PackageScanner() {}

    static List<Class<?>> findClasses(String rootPackage, boolean isAndroid) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> names = new ArrayList<>();
        try {
            if (isAndroid) {
                // The manifest's URL points inside the archive, so opening it as a jar connection
                // yields the APK file that DexFile reads.
                URL manifest = loader.getResource("AndroidManifest.xml");
                String apk = jarOf(manifest).getName();
                names.addAll(Collections.list(new DexFile(apk).entries()));
            } else {
                for (URL url : Collections.list(loader.getResources(rootPackage.replace('.', '/')))) {
                    // A jar URL yields every entry of the whole jar, so
                    // "com/selsarel/di/jar/JarService.class" becomes
                    // "com.selsarel.di.jar.JarService" here and is narrowed by the prefix check
                    // below.
                    if ("jar".equals(url.getProtocol())) {
                        for (JarEntry entry : Collections.list(jarOf(url).entries())) {
                            addClass(entry.getName().replace('/', '.'), names);
                        }
                    } else {
                        findInFolder(new File(url.toURI()), rootPackage, names);
                    }
                }
            }
            List<Class<?>> found = new ArrayList<>();
            for (String name : names) {
                // The trailing dot keeps subpackages but drops siblings: root "com.selsarel.di"
                // keeps "com.selsarel.di.app.Service" and drops "com.selsarel.dix.A".
                if (name.startsWith(rootPackage + ".")) {
                    // Passing false means no static initializer runs during the scan.
                    found.add(Class.forName(name, false, loader));
                }
            }
            return found;
        } catch (Exception e) {
            throw new RuntimeException("Failed to scan " + rootPackage, e);
        }
    }

    private static JarFile jarOf(URL url) throws IOException {
        return ((JarURLConnection) url.openConnection()).getJarFile();
    }

    private static void findInFolder(File folder, String packageName, List<String> names) {
        for (File file : folder.listFiles()) {
            // Folder names extend the package, so "Service.class" under "com.selsarel.di.app"
            // becomes "com.selsarel.di.app.Service.class" before addClass removes the suffix.
            String name = packageName + "." + file.getName();
            if (file.isDirectory()) {
                findInFolder(file, name, names);
            } else {
                addClass(name, names);
            }
        }
    }

    /**
     * Files that are not classes are skipped, and ".class" is removed so the name suits
     * Class.forName.
     */
    private static void addClass(String fileName, List<String> names) {
        if (fileName.endsWith(".class")) {
            names.add(fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
