/* Stand-in for brigadier's CommandDispatcher: registers command trees, parses input against them and runs commands. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // The node stored under that name is returned, so after a merge into an existing command
        // this is the older node, while brigadier returns the newly built one.
        @SuppressWarnings("unchecked")
        LiteralCommandNode<S> registered = (LiteralCommandNode<S>) root.getChild(node.getName());
        return registered;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs a parsed command: fails when the input was not fully read or its last node has no command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getException() != null) throw parse.getException();
            if (parse.getContext().getNodes().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /** Walks the tree from the root, taking at each level the first usable child that reads its part of the input. */
    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source));
    }

    /**
     * Every usable child is tried in insertion order, while brigadier tries only a literal whose
     * word matches, before any argument nodes.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        CommandSyntaxException error = null;
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            CommandContextBuilder<S> childContext = context.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, childContext);
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            ParseResults<S> result;
            if (reader.canRead() && reader.peek() == ARGUMENT_SEPARATOR_CHAR) {
                reader.skip();
                result = parseNodes(child, reader, childContext);
            } else {
                result = new ParseResults<>(childContext, reader, null);
            }
            if (!result.getReader().canRead()) return result;
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) best = result;
        }
        if (best != null) return best;
        return new ParseResults<>(context, original, error);
    }
}
