/*
 * Checks the container's three scan routes: a package on the class path, a package listed only
 * inside a generated jar, and an Android-style archive read through its dex listing. The jar tests
 * write a temporary jar, make a URLClassLoader over it the thread's context class loader only
 * while Container.start runs, and then restore the previous one. Each test then expects a Resolved
 * subclass built afterwards to hold an instance of the scanned class.
 */
package com.selsarel.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsarel.di.app.Other;
import com.selsarel.di.app.Service;
import com.selsarel.di.dex.DexService;
import com.selsarel.di.jar.JarService;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;

class ContainerTest {

    static class Client extends Resolved {
        @Inject("service")
        Service service;
    }

    /**
     * The name "nothing" is never registered or scanned, so building Broken is expected to throw
     * IllegalStateException.
     */
    static class Broken extends Resolved {
        @Inject("nothing")
        Object missing;
    }

    static class JarClient extends Resolved {
        @Inject("jarService")
        JarService service;
    }

    static class DexClient extends Resolved {
        @Inject("dexService")
        DexService service;
    }

    @Test
    void resolvesScannedInjectablesAndRegisteredObjects() {
        Container.register("greeting", "hello");
        Container.start("com.selsarel.di.app", false);

        // Other extends Resolved, and Service injects it back by name
        Other other = (Other) Container.resolve("other");
        assertSame(other, other.service.other);
        Service service = new Client().service;
        assertSame(service, other.service);
        assertEquals("hello", service.greeting);
        // A second Client gets the same Service, so one instance is expected per name, not one per
        // client.
        assertSame(service, new Client().service);
        assertThrows(IllegalStateException.class, Broken::new);
    }

    @Test
    void scansPackageInJar() throws Exception {
        // Lists the package in the jar alone; classes still load through the test's class loader
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        // The jar's first entry is the package folder itself, so looking up "com/selsarel/di/jar"
        // gives a jar URL and the scanner takes its jar branch.
        startWith(new URLClassLoader(new URL[] {jarWith("com/selsarel/di/jar/", JarService.class)}, parent) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return findResources(name);
            }
        }, "com.selsarel.di.jar", false);
        assertEquals(JarService.class, new JarClient().service.getClass());
    }

    @Test
    void scansDexFileOnAndroid() throws Exception {
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        // Here the first entry is AndroidManifest.xml, the resource the Android route looks up to
        // find the archive it opens.
        startWith(new URLClassLoader(new URL[] {jarWith("AndroidManifest.xml", DexService.class)}, parent),
                "com.selsarel.di.dex", true);
        assertEquals(DexService.class, new DexClient().service.getClass());
    }

    /**
     * The class bytes are copied from the test's own class path into a temporary jar that is
     * deleted when the JVM exits.
     */
    private static URL jarWith(String firstEntry, Class<?> type) throws IOException {
        Path jar = Files.createTempFile("selsarel", ".jar");
        jar.toFile().deleteOnExit();
        String classEntry = type.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             InputStream in = type.getResourceAsStream("/" + classEntry)) {
            // This entry gets no bytes; only its name is needed for the lookup.
            out.putNextEntry(new JarEntry(firstEntry));
            out.putNextEntry(new JarEntry(classEntry));
            in.transferTo(out);
        }
        return jar.toUri().toURL();
    }

    /**
     * The loader is closed after start, and finally puts the previous context loader back even if
     * start throws, so later tests are not left with this one.
     */
    private static void startWith(URLClassLoader loader, String rootPackage, boolean isAndroid) throws IOException {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        try (loader) {
            Thread.currentThread().setContextClassLoader(loader);
            Container.start(rootPackage, isAndroid);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
