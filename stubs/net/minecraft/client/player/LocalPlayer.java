// Stand-in for the game (Minecraft): the player on this client, with its position and view.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final String name;
    private double x, y, z;
    private float yRot, xRot;

    public LocalPlayer(String name) {
        this.name = name;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public String getScoreboardName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** Shows a message on the action bar. */
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.hud.setOverlayMessage(message, false);
    }

    /** Shows a message in this player's chat. */
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.hud.getChat().add(message);
    }
}
