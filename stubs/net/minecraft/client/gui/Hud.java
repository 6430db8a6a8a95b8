// Stand-in for the game (Minecraft): a client's in-game HUD: chat, action bar, boss bars, and
// the layers drawn each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;

public class Hud {
    private final List<Component> chat = new ArrayList<>();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component overlayMessage;
    private boolean hidden;

    /** F1 hides the HUD. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public List<Component> getChat() {
        return chat;
    }

    /** Draws the HUD layers in their registered order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        HudElementRegistry.elements().forEach(element -> element.extractRenderState(graphics, deltaTracker));
    }

    /** The chat layer: the last ten lines, newest at the bottom. */
    public void extractChat(GuiGraphicsExtractor graphics, Font font, int screenHeight) {
        if (hidden) {
            return;
        }
        int shown = Math.min(10, chat.size());
        for (int i = 0; i < shown; i++) {
            graphics.text(font, chat.get(chat.size() - 1 - i), 2, screenHeight - 48 - i * 9, 0xFFFFFFFF, true);
        }
    }
}
