/* Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved through the current language. */
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    /**
     * The language used to resolve keys: returns the translated pattern or null when the key is unknown.
     * The client's language loader sets this; by default no key is known and the key itself is shown.
     */
    public static volatile Function<String, String> language = key -> null;

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public void visit(StringBuilder out) {
        String pattern = language.apply(key);
        if (pattern == null) {
            pattern = fallback != null ? fallback : key;
        }
        Matcher matcher = FORMAT_PATTERN.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type)) {
                out.append('%');
            } else if ("s".equals(type) || "d".equals(type)) {
                String index = matcher.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : next++;
                // An index outside the arguments adds nothing here, while Minecraft shows the
                // whole pattern unformatted.
                if (i >= 0 && i < args.length) {
                    appendArg(out, args[i]);
                }
            } else {
                // Any conversion other than %s, %d or %% (a lone trailing % too) is copied as
                // written, and %d is filled like %s; Minecraft accepts only %s and %% and
                // otherwise shows the whole pattern unformatted.
                out.append(matcher.group());
            }
        }
        out.append(pattern, end, pattern.length());
    }

    private static void appendArg(StringBuilder out, @Nullable Object arg) {
        if (arg instanceof Component component) {
            out.append(component.getString());
        } else {
            out.append(arg == null ? "null" : arg.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args="
                + Arrays.toString(args) + "}";
    }
}
