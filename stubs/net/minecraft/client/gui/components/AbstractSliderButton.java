// Stand-in for the game (Minecraft): a slider holding a value from 0 to 1. A click or drag sets
// the value from the mouse's x.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onDrag(mouseX);
    }

    /** The handle follows the mouse: the value is clamped to 0..1, applied if it changed, and shown. */
    public void onDrag(double mouseX) {
        double old = value;
        value = Mth.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}
