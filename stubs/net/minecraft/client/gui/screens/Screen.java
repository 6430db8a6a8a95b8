// Stand-in for the game (Minecraft): a GUI screen with its widgets. The game sizes and inits it,
// draws it each frame and hands it mouse clicks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final Component title;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Each call runs init() again without clearing children. The game instead clears the widgets
     * before rebuilding them on a later init, such as after a resize.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    protected void clearWidgets() {
        children.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void setFocused(AbstractWidget widget) {
        focused = widget;
    }

    /** A click goes to the first widget under the mouse that takes it. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget widget : new ArrayList<>(children)) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                setFocused(widget);
                // This stub skips the widget's own mouseClicked, so no click sound plays, unlike
                // the game, which plays the press sound before onClick.
                widget.onClick(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            if (widget.visible) {
                widget.extractRenderState(graphics);
            }
        }
    }
}
