/*
 * Registers the server command /c, which announces the calling player's block position to everyone
 * online.
 */
package com.example.graphcommands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerCommandHandler {

    public static void registerServerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("c")
            .executes(context -> {
                CommandSourceStack source = context.getSource();
                ServerPlayer player = source.getPlayer();
                // A source with no player, such as the console, gets a failure and result 0.
                if (player == null) {
                    source.sendFailure(Component.literal("This command is only available to players."));
                    return 0;
                }

                BlockPos pos = player.blockPosition();
                String playerName = player.getName().getString();
                // For example, a player named Builder at block 10, 64, -5 produces "<Builder [/c]>
                // 10 64 -5".
                String message = "<" + playerName + " [/c]> " + pos.getX() + " " + pos.getY() + " " + pos.getZ();

                // The false overlay flag sends the message to every player's chat rather than the
                // action bar.
                source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(message), false);

                return 1;
            }));
    }
}
