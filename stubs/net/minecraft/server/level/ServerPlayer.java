// Stand-in for the game (Minecraft): a player as the server sees it. What the server sends goes
// to that player's client HUD.
package net.minecraft.server.level;

import net.minecraft.client.gui.Hud;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    private final MinecraftServer server;
    private final String name;
    private final Hud client;
    private double x, y, z;

    public ServerPlayer(MinecraftServer server, String name, Hud client, double x, double y, double z) {
        this.server = server;
        this.name = name;
        this.client = client;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Component getName() {
        return Component.literal(name);
    }

    /**
     * This stub writes straight into the client Hud, where the game sends a packet over the
     * player's connection.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            client.setOverlayMessage(message, false);
        } else {
            client.getChat().add(message);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, client.getChat());
    }
}
