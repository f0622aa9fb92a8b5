package com.selsarel.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selsarel.di.app.Service;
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

    static class Broken extends Resolved {
        @Inject("nothing")
        Object missing;
    }

    static class JarClient extends Resolved {
        @Inject("jarService")
        JarService service;
    }

    @Test
    void resolvesScannedInjectablesAndRegisteredObjects() {
        Container.register("greeting", "hello");
        Container.start("com.selsarel.di.app", false);

        Service service = new Client().service;
        assertEquals("hello", service.greeting);
        assertSame(service, new Client().service);
        assertSame(service, service.other.service);
        assertThrows(IllegalStateException.class, Broken::new);
    }

    @Test
    void scansPackageInJar() throws Exception {
        Path jar = Files.createTempFile("selsarel", ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             InputStream in = JarService.class.getResourceAsStream("JarService.class")) {
            out.putNextEntry(new JarEntry("com/selsarel/di/jar/"));
            out.putNextEntry(new JarEntry("com/selsarel/di/jar/JarService.class"));
            in.transferTo(out);
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // Lists the package in the jar alone; classes still load through the test's class loader
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, previous) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                return findResources(name);
            }
        }) {
            Thread.currentThread().setContextClassLoader(loader);
            Container.start("com.selsarel.di.jar", false);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        assertEquals(JarService.class, new JarClient().service.getClass());
    }
}
