/* Stand-in for Minecraft's PlainTextContents: literal text. */
package net.minecraft.network.chat;

public interface PlainTextContents extends ComponentContents {
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    record LiteralContents(String text) implements PlainTextContents {
        @Override
        public void visit(StringBuilder out) {
            out.append(text);
        }

        @Override
        public String toString() {
            return "literal{" + text + "}";
        }
    }
}
