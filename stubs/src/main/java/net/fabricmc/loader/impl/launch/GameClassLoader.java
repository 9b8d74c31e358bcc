/*
 * Stand-in for Fabric Loader's Knot class loader: loads game, Fabric API stand-in and mod classes
 * child-first from the launcher's class path, passing their bytes through the Mixin transformer.
 * Libraries, Mixin itself and the loader's own classes come from the parent.
 */
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages (prefixes) that always come from the parent: the JDK, the loader, Mixin and the libraries. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.", "org.ietf.",
        "org.spongepowered.", "org.objectweb.asm.", "com.llamalad7.",
        "net.fabricmc.loader.", "net.fabricmc.api.",
        "kotlin.", "kotlinx.", "org.jetbrains.annotations.", "org.intellij.lang.",
        "com.google.gson.", "com.google.common.", "org.slf4j.", "org.joml.", "io.netty.",
        "it.unimi.dsi.fastutil.", "org.lwjgl.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
    };

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    private volatile IMixinTransformer transformer;

    public GameClassLoader(ClassLoader parent) {
        super("journeyclient-game", parent);
    }

    public static boolean isParentFirst(String className) {
        for (String prefix : PARENT_FIRST) {
            if (className.startsWith(prefix)) return true;
        }
        return false;
    }

    public void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public IMixinTransformer getTransformer() {
        return transformer;
    }

    /** True once this loader has defined (or been asked for and found) the class. */
    public boolean isClassLoaded(String className) {
        synchronized (getClassLoadingLock(className)) {
            return findLoadedClass(className) != null;
        }
    }

    /** Mixin marks classes that must not be loaded (e.g. a mixin class itself). */
    public void registerInvalidClass(String className) {
        invalidClasses.add(className);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (invalidClasses.contains(name)) {
                    throw new ClassNotFoundException(name + " is marked invalid by Mixin");
                }
                if (isParentFirst(name)) {
                    try {
                        c = getParent().loadClass(name);
                    } catch (ClassNotFoundException e) {
                        // Classes Mixin generates at run time (e.g. synthetic argument bundles).
                        c = defineGenerated(name);
                        if (c == null) throw e;
                    }
                } else {
                    c = defineGameClass(name);
                    if (c == null) c = defineGenerated(name);
                    if (c == null) c = getParent().loadClass(name);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The untransformed bytes of a class as found on the class path, or null. */
    public byte[] getRawClassBytes(String className) throws IOException {
        URL url = getParent().getResource(className.replace('.', '/') + ".class");
        if (url == null) url = ClassLoader.getSystemResource(className.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null) return null;
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer t = transformer;
        if (t != null) bytes = t.transformClassBytes(name, name, bytes);
        definePackageFor(name);
        return defineClass(name, bytes, 0, bytes.length, domainFor(url, path));
    }

    private Class<?> defineGenerated(String name) {
        IMixinTransformer t = transformer;
        if (t == null) return null;
        byte[] bytes = t.generateClass(org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) return null;
        definePackageFor(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private void definePackageFor(String className) {
        int dot = className.lastIndexOf('.');
        if (dot <= 0) return;
        String pkg = className.substring(0, dot);
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException alreadyDefined) {
                // defined concurrently
            }
        }
    }

    /** One protection domain per class-path root (a jar or a classes folder). */
    private ProtectionDomain domainFor(URL url, String path) {
        String s = url.toString();
        String root;
        if (s.startsWith("jar:") && s.contains("!/")) {
            root = s.substring(4, s.indexOf("!/"));
        } else if (s.endsWith(path)) {
            root = s.substring(0, s.length() - path.length());
        } else {
            return null;
        }
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(r), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                return null;
            }
        });
    }
}
