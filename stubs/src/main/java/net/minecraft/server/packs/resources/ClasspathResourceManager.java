/*
 * Stand-in for Minecraft's MultiPackResourceManager: every class path root (directory or jar) that has an
 * assets/ (or data/) folder is one pack; files are found and listed by Identifier.
 */
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public class ClasspathResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Root> roots;

    public ClasspathResourceManager(PackType type) {
        this(type, defaultClassLoader());
    }

    public ClasspathResourceManager(PackType type, ClassLoader loader) {
        this.type = type;
        this.roots = findRoots(type, loader);
    }

    private static ClassLoader defaultClassLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClasspathResourceManager.class.getClassLoader();
    }

    public PackType getType() {
        return type;
    }

    /** One class path root: a directory or a jar file holding the pack type's folder. */
    private record Root(String id, Path directory, File jar) {
        boolean isJar() {
            return jar != null;
        }
    }

    private static List<Root> findRoots(PackType type, ClassLoader loader) {
        String dir = type.getDirectory();
        Map<String, Root> roots = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = loader.getResources(dir + "/");
            while (urls.hasMoreElements()) {
                addRoot(roots, urls.nextElement(), dir);
            }
            urls = loader.getResources(dir);
            while (urls.hasMoreElements()) {
                addRoot(roots, urls.nextElement(), dir);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File file = new File(entry);
            if (file.isDirectory()) {
                Path root = file.toPath().resolve(dir);
                if (Files.isDirectory(root)) {
                    roots.putIfAbsent(root.toAbsolutePath().normalize().toString(), new Root(entry, root, null));
                }
            } else if (file.isFile() && entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(file)) {
                    if (jar.stream().anyMatch(jarEntry -> jarEntry.getName().startsWith(dir + "/"))) {
                        roots.putIfAbsent(file.getAbsolutePath(), new Root(entry, null, file));
                    }
                } catch (IOException ignored) {
                    // not a readable jar: no resources from it
                }
            }
        }
        return new ArrayList<>(roots.values());
    }

    private static void addRoot(Map<String, Root> roots, URL url, String dir) {
        try {
            if ("file".equals(url.getProtocol())) {
                Path path = Paths.get(url.toURI()).toAbsolutePath().normalize();
                if (Files.isDirectory(path)) {
                    roots.putIfAbsent(path.toString(), new Root(path.getParent().toString(), path, null));
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                File file = Paths.get(connection.getJarFileURL().toURI()).toFile();
                roots.putIfAbsent(file.getAbsolutePath(), new Root(file.getName(), null, file));
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException ignored) {
            // a root we cannot read as a file: skipped
        }
    }

    /** Every file of one root as (relative path under the pack type folder -> resource). */
    private Map<String, Resource> files(Root root, String prefix) {
        Map<String, Resource> files = new TreeMap<>();
        String dir = type.getDirectory();
        if (root.isJar()) {
            try (JarFile jar = new JarFile(root.jar())) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory() || !name.startsWith(dir + "/")) continue;
                    String relative = name.substring(dir.length() + 1);
                    if (!relative.startsWith(prefix)) continue;
                    File jarFile = root.jar();
                    files.put(relative, new Resource(root.id(), () -> {
                        JarFile opened = new JarFile(jarFile);
                        InputStream in = opened.getInputStream(opened.getEntry(name));
                        return new java.io.FilterInputStream(in) {
                            @Override
                            public void close() throws IOException {
                                super.close();
                                opened.close();
                            }
                        };
                    }));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            Path base = root.directory();
            Path start = prefix.isEmpty() ? base : base.resolve(prefix.contains("/") ? prefix.substring(0, prefix.indexOf('/')) : prefix);
            if (!Files.exists(start)) return files;
            try (Stream<Path> walk = Files.walk(start)) {
                walk.filter(Files::isRegularFile).forEach(path -> {
                    String relative = base.relativize(path).toString().replace(File.separatorChar, '/');
                    if (relative.startsWith(prefix)) {
                        files.put(relative, new Resource(root.id(), () -> Files.newInputStream(path)));
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return files;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new LinkedHashSet<>();
        for (Root root : roots) {
            for (String relative : files(root, "").keySet()) {
                int slash = relative.indexOf('/');
                if (slash > 0) namespaces.add(relative.substring(0, slash));
            }
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        // Picks the resource from the first class path root that has the file, unlike Minecraft's
        // MultiPackResourceManager, where the last, highest-priority pack wins.
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(0));
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        String relative = id.getNamespace() + "/" + id.getPath();
        List<Resource> stack = new ArrayList<>();
        for (Root root : roots) {
            Resource resource = files(root, relative).get(relative);
            if (resource != null) stack.add(resource);
        }
        return stack;
    }

    @Override
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> result = new TreeMap<>();
        // Here each identifier keeps the resource of the first root that lists it, whereas in
        // Minecraft the top-priority pack's copy is the one returned.
        listResourceStacks(directory, filter).forEach((id, stack) -> result.put(id, stack.get(0)));
        return result;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter) {
        String dir = directory.endsWith("/") ? directory : directory + "/";
        Map<Identifier, List<Resource>> result = new TreeMap<>();
        for (Root root : roots) {
            for (Map.Entry<String, Resource> file : files(root, "").entrySet()) {
                String relative = file.getKey();
                int slash = relative.indexOf('/');
                if (slash <= 0) continue;
                String namespace = relative.substring(0, slash);
                String path = relative.substring(slash + 1);
                if (!path.startsWith(dir)) continue;
                Identifier id = Identifier.tryBuild(namespace, path);
                if (id != null && filter.test(id)) {
                    result.computeIfAbsent(id, k -> new ArrayList<>()).add(file.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "ClasspathResourceManager[" + type + ", roots=" + roots.size() + "]";
    }
}
