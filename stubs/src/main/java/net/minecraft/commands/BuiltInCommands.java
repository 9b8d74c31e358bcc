/*
 * Stand-in for a few of Minecraft's built-in commands, so the console can set up a scene: help, gamemode, give,
 * setblock, tp, time. Each acts on the player running it (the console runs as the joined player).
 */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

final class BuiltInCommands {
    private BuiltInCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Vanilla help prints each command's usage. This stub lists only the root names the source
        // may use, on one line, and returns the count of all root commands.
        dispatcher.register(Commands.literal("help").executes(ctx -> {
            StringBuilder names = new StringBuilder();
            for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
                if (node.canUse(ctx.getSource())) names.append(names.isEmpty() ? "/" : ", /").append(node.getName());
            }
            ctx.getSource().sendSuccess(() -> Component.literal(names.toString()), false);
            return dispatcher.getRoot().getChildren().size();
        }));
        dispatcher.register(Commands.literal("gamemode").requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
            .then(Commands.argument("mode", StringArgumentType.word()).executes(ctx -> {
                // Vanilla gamemode checks the mode name while parsing and takes optional target
                // players. Here the word argument accepts any word, and only the runner changes
                // mode.
                GameType mode = GameType.byName(StringArgumentType.getString(ctx, "mode"));
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                player.setGameMode(mode);
                ctx.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + mode.getName()), true);
                return 1;
            })));
        // Vanilla give takes target players before the item, while this stub always gives to the
        // runner.
        dispatcher.register(Commands.literal("give").requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
            .then(Commands.argument("item", IdentifierArgument.id())
                .executes(ctx -> give(ctx, 1))
                .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                    .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count"))))));
        dispatcher.register(Commands.literal("setblock").requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
            .then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer()).then(Commands.argument("block", IdentifierArgument.id())
                    .executes(BuiltInCommands::setBlock))))));
        dispatcher.register(Commands.literal("tp").requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
            .then(Commands.argument("x", IntegerArgumentType.integer()).then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer())
                    .executes(ctx -> teleport(ctx, null, null))
                    .then(Commands.argument("yaw", IntegerArgumentType.integer(-180, 360)).then(Commands.argument("pitch", IntegerArgumentType.integer(-90, 90))
                        .executes(ctx -> teleport(ctx, IntegerArgumentType.getInteger(ctx, "yaw"), IntegerArgumentType.getInteger(ctx, "pitch")))))))));
        dispatcher.register(Commands.literal("time").requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
            .then(Commands.literal("query").executes(ctx -> {
                // Vanilla time query needs daytime, gametime or day, while this bare query always
                // reports game time.
                long time = ctx.getSource().getLevel().getGameTime();
                ctx.getSource().sendSuccess(() -> Component.literal("The time is " + time), false);
                return (int) time;
            })));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Identifier id = IdentifierArgument.getId(ctx, "item");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            ctx.getSource().sendFailure(Component.literal("Unknown item '" + id + "'"));
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        ItemStack stack = new ItemStack(item, count);
        // Vanilla give adds to the inventory and drops what does not fit. Here an empty main hand
        // takes the stack, and a full inventory fails with 0.
        if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else if (!player.getInventory().add(stack)) {
            ctx.getSource().sendFailure(Component.literal("Inventory full"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + id + "] to " + player.getScoreboardName()), true);
        return count;
    }

    private static int setBlock(CommandContext<CommandSourceStack> ctx) {
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
            IntegerArgumentType.getInteger(ctx, "z"));
        Identifier id = IdentifierArgument.getId(ctx, "block");
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            ctx.getSource().sendFailure(Component.literal("Unknown block '" + id + "'"));
            return 0;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (!ctx.getSource().getLevel().setBlockAndUpdate(pos, block.defaultBlockState())) {
            ctx.getSource().sendFailure(Component.literal("Could not set the block"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx, Integer yaw, Integer pitch) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        double x = IntegerArgumentType.getInteger(ctx, "x") + 0.5;
        double y = IntegerArgumentType.getInteger(ctx, "y");
        double z = IntegerArgumentType.getInteger(ctx, "z") + 0.5;
        player.snapTo(x, y, z, yaw != null ? yaw : player.getYRot(), pitch != null ? pitch : player.getXRot());
        ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getScoreboardName() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }
}
