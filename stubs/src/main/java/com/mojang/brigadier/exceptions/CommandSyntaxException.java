/* Stand-in for brigadier's CommandSyntaxException: a command that could not be parsed or run, with where it failed. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are never recorded here, while brigadier records them unless its static
        // switch for command stack traces is turned off.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input != null && cursor >= 0) {
            int start = Math.max(0, cursor - 10);
            text += " at position " + cursor + ": " + (start > 0 ? "..." : "") + input.substring(start, Math.min(input.length(), cursor)) + "<--[HERE]";
        }
        return text;
    }

    public Message getRawMessage() {
        return message;
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** The errors the dispatcher and the built-in argument types raise. */
    public static final class BuiltInExceptions {
        private final SimpleCommandExceptionType unknownCommand = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
        private final SimpleCommandExceptionType unknownArgument = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
        private final SimpleCommandExceptionType expectedInt = new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
        private final DynamicCommandExceptionType invalidInt = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid integer '" + v + "'"));
        /**
         * Both bound errors take only the bound here, while brigadier's also take the value found
         * and add it to the message.
         */
        private final DynamicCommandExceptionType integerTooLow = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be less than " + v));
        private final DynamicCommandExceptionType integerTooHigh = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be more than " + v));
        private final SimpleCommandExceptionType expectedQuote = new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
        private final SimpleCommandExceptionType expectedEndQuote = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));

        public SimpleCommandExceptionType dispatcherUnknownCommand() {
            return unknownCommand;
        }

        public SimpleCommandExceptionType dispatcherUnknownArgument() {
            return unknownArgument;
        }

        public SimpleCommandExceptionType readerExpectedInt() {
            return expectedInt;
        }

        public DynamicCommandExceptionType readerInvalidInt() {
            return invalidInt;
        }

        public DynamicCommandExceptionType integerTooLow() {
            return integerTooLow;
        }

        public DynamicCommandExceptionType integerTooHigh() {
            return integerTooHigh;
        }

        public SimpleCommandExceptionType readerExpectedStartOfQuote() {
            return expectedQuote;
        }

        public SimpleCommandExceptionType readerExpectedEndOfQuote() {
            return expectedEndQuote;
        }
    }
}
