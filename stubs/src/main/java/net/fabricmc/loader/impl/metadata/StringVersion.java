/* Stand-in for Fabric Loader's version parsing: keeps the declared string and compares dotted numeric parts. */
package net.fabricmc.loader.impl.metadata;

import net.fabricmc.loader.api.Version;

public final class StringVersion implements Version {
    private final String version;

    public StringVersion(String version) {
        this.version = version;
    }

    @Override
    public String getFriendlyString() {
        return version;
    }

    /**
     * Compares the release part (before any {@code -} or {@code +}) number by number, then a
     * pre-release ({@code -...}) below the release; build metadata ({@code +...}) is ignored.
     */
    @Override
    public int compareTo(Version other) {
        // Release parts compare numerically, unlike Fabric Loader's StringVersion, which compares
        // the raw strings. A pre-release suffix is compared as one string, not by dot-separated
        // identifiers as semantic versioning does, so 1.0.0-rc.10 ranks below 1.0.0-rc.2 here.
        String a = version;
        String b = other.getFriendlyString();
        String[] ra = release(a).split("\\.");
        String[] rb = release(b).split("\\.");
        for (int i = 0; i < Math.max(ra.length, rb.length); i++) {
            String pa = i < ra.length ? ra[i] : "0";
            String pb = i < rb.length ? rb[i] : "0";
            int c = comparePart(pa, pb);
            if (c != 0) return c;
        }
        boolean preA = pre(a) != null;
        boolean preB = pre(b) != null;
        if (preA != preB) return preA ? -1 : 1;
        return preA ? pre(a).compareTo(pre(b)) : 0;
    }

    private static String withoutBuild(String v) {
        int plus = v.indexOf('+');
        return plus < 0 ? v : v.substring(0, plus);
    }

    private static String release(String v) {
        String s = withoutBuild(v);
        int dash = s.indexOf('-');
        return dash < 0 ? s : s.substring(0, dash);
    }

    private static String pre(String v) {
        String s = withoutBuild(v);
        int dash = s.indexOf('-');
        return dash < 0 ? null : s.substring(dash + 1);
    }

    private static int comparePart(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * True when this version satisfies one Fabric-style predicate: {@code *}, {@code =v}, {@code v},
     * {@code >=v}, {@code >v}, {@code <=v}, {@code <v}, {@code ~v} (same minor), {@code ^v} (same
     * major); several predicates separated by spaces must all hold.
     */
    public boolean satisfies(String predicate) {
        String trimmed = predicate.trim();
        if (trimmed.isEmpty() || trimmed.equals("*")) return true;
        for (String part : trimmed.split("\\s+")) {
            if (!satisfiesOne(part)) return false;
        }
        return true;
    }

    private boolean satisfiesOne(String p) {
        if (p.startsWith(">=")) return compareTo(new StringVersion(p.substring(2))) >= 0;
        if (p.startsWith("<=")) return compareTo(new StringVersion(p.substring(2))) <= 0;
        if (p.startsWith(">")) return compareTo(new StringVersion(p.substring(1))) > 0;
        if (p.startsWith("<")) return compareTo(new StringVersion(p.substring(1))) < 0;
        if (p.startsWith("=")) return compareTo(new StringVersion(p.substring(1))) == 0;
        if (p.startsWith("~") || p.startsWith("^")) {
            StringVersion min = new StringVersion(p.substring(1));
            if (compareTo(min) < 0) return false;
            String[] mine = release(version).split("\\.");
            String[] theirs = release(min.version).split("\\.");
            int same = p.startsWith("~") ? 2 : 1;
            for (int i = 0; i < same && i < theirs.length; i++) {
                String m = i < mine.length ? mine[i] : "0";
                if (comparePart(m, theirs[i]) != 0) return false;
            }
            return true;
        }
        if (p.endsWith(".x") || p.endsWith(".*")) {
            return (release(version) + ".").startsWith(p.substring(0, p.length() - 1));
        }
        return compareTo(new StringVersion(p)) == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringVersion other && other.version.equals(version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
