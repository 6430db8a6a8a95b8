// Stand-in for the game (Minecraft): what one frame draws on the GUI. It keeps each text and
// fill, placed through the pose, so that the game can print or inspect the frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** A drawn text: where its top-left lands on screen, its scale and its ARGB colour. */
    public record Text(String text, float x, float y, float scale, int color) {
        public int alpha() {
            return color >>> 24;
        }
    }

    public record Fill(float x1, float y1, float x2, float y2, int color) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Text with no alpha is not drawn, as in the game. */
    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(new Text(text, at.x, at.y, (float) Math.hypot(pose.m00(), pose.m01()), color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        text(font, text.getString(), x, y, color, dropShadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f from = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f to = pose.transformPosition(new Vector2f(x2, y2));
        fills.add(new Fill(from.x, from.y, to.x, to.y, color));
    }
}
