/*
 * Draws saved waypoints on the client HUD, either as floating labels projected from their world
 * positions or as an animated compass bar near the top of the screen, and keeps both the waypoints
 * and the display settings in JSON files under config/graph_waypoints. Waypoints live in a static
 * map keyed by dimension. onWorldChange reloads settings, then the points file for the current
 * server id and dimension, and clears the per-frame caches. Each frame renderPoints or
 * renderCompassBar reads that map and the static settings; compassModeEnabled picks which one
 * draws, and both need pointsEnabled. Every setter stores its value and rewrites settings.json at
 * once, and all of this state is static and shared without synchronization.
 */
package com.example.graphcommands;

import com.example.graphcommands.mixin.BossBarHudAccessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static members, so the fields below are class-wide state shared by rendering, file
 * loading and the setters.
 */
public class ClientCommandHandler {
    // Приватный конструктор для предотвращения создания экземпляров
    private ClientCommandHandler() {
        // The private constructor already blocks `new` from other classes; throwing here also
        // makes reflective construction fail.
        throw new AssertionError("Utility class - cannot be instantiated");
    }

    /**
     * A dimension with no loaded file has no entry here, and readers then fall back to a fresh
     * empty list that is never stored in the map.
     */
    private static final Map<ResourceKey<Level>, List<Point>> pointsByDimension = new HashMap<>();
    /**
     * Public and also written by setPointsEnabled; assigning the field directly skips the settings
     * save.
     */
    public static boolean pointsEnabled = true;
    public static boolean compassModeEnabled = false;
    /**
     * Multiplied into every label, icon and outline alpha in renderPoints and into the compass
     * outline alpha, but not into the compass bar fill or compass icon colors.
     */
    private static float globalTransparency = 1.0f;
    private static float textScale = 0.8f;
    private static float iconScale = 0.66f;
    /**
     * Applied to projected coordinates as screenX * scaleX + offsetX, and likewise for Y. They are
     * not part of initializeDefaults, saveSettings or either settings loader, so they keep these
     * initial values.
     */
    private static float offsetX = 0.0f, offsetY = 0.0f, scaleX = 1.0f, scaleY = 1.0f;
    private static boolean textOutlineEnabled = true;
    private static boolean highQualityOutlineEnabled = true;
    /**
     * When true, the adjusted label anchor is rounded to whole GUI pixels; when false it keeps
     * fractional positions.
     */
    private static boolean preciseRenderingEnabled = false;
    /**
     * When true, formatDistance switches to kilometres with one decimal from 1000 blocks upward.
     */
    private static boolean shortDistanceEnabled = true;
    public static boolean bracketsEnabled = false;

    /**
     * Length of every compass fade in milliseconds, for points and for the bar; loadAllSettings
     * clamps it to 50–500.
     */
    private static float compassAnimationDuration = 150.0f;
    private static float compassBarTransparency = 0.5f;
    private static float compassPointsTransparency = 0.9f;
    private static float compassBarHeight = 3.0f;
    /**
     * Zero turns the far fade off; a positive value makes labels fade out linearly over the next
     * 10 blocks beyond it.
     */
    private static float farFadeDistance = 0.0f;
    /**
     * Labels closer than this are dimmed, down to a factor of about 0.3 at zero distance.
     */
    private static float nearFadeDistance = 10.0f;
    private static float outlineTransparency = 0.55f;
    /**
     * Settings files whose settings_ver is lower than this go through the per-key migration and
     * are then rewritten; equal or higher versions are read in full with range clamping.
     */
    private static final int CURRENT_SETTINGS_VERSION = 9;

    /**
     * Per-point memory of the last built label text, its build time and the last projection. The
     * text is reused until TEXT_UPDATE_INTERVAL passes, so the distance string is not rebuilt on
     * every frame.
     */
    private static class PointRenderCache {
        Component displayText;
        long lastTextUpdateTime;
        Vec3 screenPos;
        float alphaFactor;
        Vec3 lastCameraPos;
        Quaternionf lastCameraRotation;

        PointRenderCache(Component displayText, long lastTextUpdateTime, Vec3 screenPos, float alphaFactor, Vec3 lastCameraPos, Quaternionf lastCameraRotation) {
            this.displayText = displayText;
            this.lastTextUpdateTime = lastTextUpdateTime;
            this.screenPos = screenPos;
            this.alphaFactor = alphaFactor;
            this.lastCameraPos = lastCameraPos;
            this.lastCameraRotation = lastCameraRotation;
        }
    }

    /**
     * Keyed by the Point record, which compares by all of its components, so changing any field of
     * a point, even its name or visibility, gives a new key. The old entry stays until a cache
     * clear, a behind-camera removal or the prune in savePointsToFile.
     */
    private static final Map<Point, PointRenderCache> renderCache = new HashMap<>();
    /**
     * In milliseconds: the distance text of a label is rebuilt at most about five times per
     * second.
     */
    private static final long TEXT_UPDATE_INTERVAL = 200;

    /**
     * Fade state one compass point carries between frames: its signed horizontal angle from the
     * view direction, its current alpha, and the start time, start alpha and target of the fade in
     * progress. The stored target lets the next frame tell when the target has flipped.
     */
    private static class CompassPointData {
        Point point;
        double angle;
        float alpha;
        long animationStartTime;
        float startAlpha;
        float lastTargetAlpha;

        CompassPointData(Point point, double angle, float alpha, long animationStartTime, float startAlpha, float lastTargetAlpha) {
            this.point = point;
            this.angle = angle;
            this.alpha = alpha;
            this.animationStartTime = animationStartTime;
            this.startAlpha = startAlpha;
            this.lastTargetAlpha = lastTargetAlpha;
        }
    }

    /**
     * Rebuilt wholesale on each compass frame; it holds only points that are inside the field or
     * still fading out.
     */
    private static final List<CompassPointData> compassPoints = new ArrayList<>();
    /**
     * 45 degrees to each side, so the bar spans 90 degrees of yaw; points beyond it fade out and
     * are pinned to the bar ends.
     */
    private static final float FOV_THRESHOLD = (float) Math.toRadians(45);
    /**
     * The bar's own fade follows the same start, target and progress scheme as the points.
     */
    private static float barAlpha = 0.0f;
    /**
     * Starts at class load, so the first compass frame measures its progress from that moment.
     */
    private static long barAnimationStartTime = System.currentTimeMillis();
    private static float barStartAlpha = 0.0f;
    private static float lastTargetBarAlpha = 0.0f;

    // Список красящих кодов
    public static final String[] COLORS = {
            "white", "yellow", "gold", "aqua", "light_purple",
            "red", "green", "blue", "dark_blue", "dark_green",
            "dark_aqua", "dark_red", "dark_purple", "gray", "dark_gray", "black"
    };

    // Список доступных иконок
    public static final String[] ICONS = {
            "default", "\uD83E\uDE93", "\u26CF", "\uD83D\uDDE1", "\uD83C\uDFF9", "\u2B50",
            "\uD83D\uDD25", "\u26A1", "\uD83C\uDF0C", "\u25C6", "\u23FA", "\u2764",
            "\u23F3", "\u2302", "\u2604"
    };

    // Класс, представляющий метку.
    record Point(int x, int y, int z, int color, String name, float transparency, String serverId, boolean visible, String icon, float lastTransparency) {
        /**
         * A null icon, as can come from JSON without an icon field, becomes "default", which both
         * renderers replace with a fixed fallback glyph.
         */
        public Point{
            if (icon == null) icon = "default"; // Значение по умолчанию
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientCommandHandler.class);

    /**
     * With shortDistanceEnabled, 1534.0 gives "1.5" plus the translated kilometre unit;
     * String.format uses the default locale, so the decimal separator can be a comma. Below 1000,
     * or with the option off, 999.9 is floored to 999 plus the metre unit. With useBrackets the
     * result is wrapped in parentheses.
     */
    public static String formatDistance(double distance, boolean useBrackets) {
        String distStr;
        if (shortDistanceEnabled && distance >= 1000) {
            double km = distance / 1000.0;
            String kmUnit = Component.translatable("screen.graphcommands.km").getString();
            distStr = String.format("%.1f %s", km, kmUnit);
        } else {
            int meters = (int) Math.floor(distance);
            String mUnit = Component.translatable("screen.graphcommands.m").getString();
            distStr = meters + " " + mUnit;
        }
        return useBrackets ? "(" + distStr + ")" : distStr;
    }

    /**
     * For each visible point of the current server in the current dimension, computes its camera
     * distance and fade factors, projects it to the screen, skips it when hidden or off-screen,
     * then draws the icon and below it the name and distance lines with an optional outline.
     */
    public static void renderPoints(GuiGraphicsExtractor drawContext) {
        if (!pointsEnabled || compassModeEnabled) return;
        if (Minecraft.getInstance().gui.hud.isHidden()) return; // Без этого метки рендерятся всегда

        Minecraft client = Minecraft.getInstance();
        // Before a world and camera exist there is nothing to project against.
        if (client.player == null || client.level == null ||
                client.gameRenderer == null || client.gameRenderer.mainCamera() == null) return;

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        Vec3 cameraPos = client.gameRenderer.mainCamera().position();
        Quaternionf cameraRotation = client.gameRenderer.mainCamera().rotation();
        ResourceKey<Level> dimension = client.level.dimension();
        // A dimension without points yields a fresh empty list, so the loop simply draws nothing.
        List<Point> points = pointsByDimension.getOrDefault(dimension, new ArrayList<>());
        String currentServerId = getServerId(client);

        Matrix3x2fStack matrixStack = drawContext.pose();
        long currentTime = System.currentTimeMillis();

        for (Point point : points) {
            // A point with a null serverId is drawn on every server; otherwise its id must equal
            // getServerId exactly.
            if (!point.visible() || (point.serverId() != null && !point.serverId().equals(currentServerId))) {
                continue;
            }

            // The 0.5 offsets aim at the block centre. The offsets are relative to the camera,
            // which is the form projectToScreen multiplies by the view rotation matrix.
            double dx = point.x() + 0.5 - cameraPos.x;
            double dy = point.y() + 0.5 - cameraPos.y;
            double dz = point.z() + 0.5 - cameraPos.z;

            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < 1) continue; // Вырезание рядом метки

            float farFadeMultiplier = 1.0f;
            // Example with farFadeDistance 100: at distance 105 the multiplier is (110 - 105) / 10
            // = 0.5, and beyond 110 it is zero and the point is skipped below.
            if (farFadeDistance > 0) {
                if (distance > farFadeDistance + 10) {
                    farFadeMultiplier = 0.0f;
                } else if (distance > farFadeDistance) {
                    farFadeMultiplier = (farFadeDistance + 10 - (float) distance) / 10.0f;
                }
            }

            float nearFadeMultiplier = 1.0f;
            if (distance < nearFadeDistance) {
                // Example with nearFadeDistance 10: at distance 5 the factor is 0.3 + 0.7 * 0.5 =
                // 0.65, and at distance 1 it is 0.37.
                nearFadeMultiplier = 0.3f + 0.7f * ((float) distance / nearFadeDistance);
                float minTransparency = point.transparency() * globalTransparency * farFadeMultiplier * 0.3f;
                nearFadeMultiplier = Math.max(nearFadeMultiplier, minTransparency);
            }

            float totalMultiplier = farFadeMultiplier * nearFadeMultiplier;
            // Skips points that have fully faded before any projection work.
            if (totalMultiplier < 0.01f) continue;

            // Missing cache or text older than the interval forces the name and distance text to
            // be rebuilt.
            PointRenderCache cache = renderCache.get(point);
            boolean shouldUpdateText = cache == null ||
                    currentTime - cache.lastTextUpdateTime >= TEXT_UPDATE_INTERVAL;
            boolean shouldUpdateProjection = true;

            Vec3 screenPos;
            float alphaFactor;
            if (shouldUpdateProjection) {
                screenPos = projectToScreen(dx, dy, dz, client, cameraPos);
                // A null projection means the point is at or behind the camera plane. Removing its
                // cache entry means that when it comes back into view its text is rebuilt rather
                // than reused.
                if (screenPos == null) {
                    renderCache.remove(point);
                    continue;
                }
                // projectToScreen returns its depth-based alpha factor in the z slot of the
                // vector.
                alphaFactor = (float) screenPos.z;
            } else {
                screenPos = cache.screenPos;
                alphaFactor = cache.alphaFactor;
            }
            alphaFactor *= totalMultiplier;
            if (alphaFactor <= 0.01f) continue;

            float screenX = (float) screenPos.x;
            float screenY = (float) screenPos.y;

            if (preciseRenderingEnabled) {
                // The offset and scale act on the projected position, so they shift or stretch
                // every label around the screen origin.
                screenX = Math.round(screenX * scaleX + offsetX);
                screenY = Math.round(screenY * scaleY + offsetY);
            } else {
                screenX = screenX * scaleX + offsetX;
                screenY = screenY * scaleY + offsetY;
            }

            // Only the anchor is tested, so a label whose anchor is on-screen is drawn even when
            // its text reaches past the edge.
            if (screenX < 0 || screenX > screenWidth || screenY < 0 || screenY > screenHeight) continue;

            Component displayText;
            if (shouldUpdateText) {
                String distanceString = formatDistance(distance, bracketsEnabled);
                Component distanceText = Component.literal(distanceString);
                // Name and distance are joined with a newline so they can be split into separate
                // lines when drawn. A name that contains a newline yields extra lines, each drawn
                // at the second-line scale.
                displayText = Component.literal(point.name()).append(Component.literal("\n")).append(distanceText);
            } else {
                displayText = cache.displayText;
            }

            // Written for every drawn point. lastTextUpdateTime only moves when the text was
            // rebuilt, so the interval counts from the last rebuild. When the text is reused,
            // cache is non-null, so reading its time is valid.
            renderCache.put(point, new PointRenderCache(displayText, shouldUpdateText ? currentTime : cache.lastTextUpdateTime, screenPos, alphaFactor, cameraPos, cameraRotation));

            // The color is read as 0xRRGGBB; any top byte is discarded and replaced by the
            // computed alpha.
            int color = point.color();
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            // Example: alphaFactor 0.8, globalTransparency 1.0 and point transparency 0.5 give 0.4
            // * 255 = 102. The floor of 10 keeps even very faint labels slightly visible.
            int alpha = (int) (alphaFactor * globalTransparency * point.transparency() * 255);
            alpha = Math.max(10, alpha);
            int argbColor = (alpha << 24) | (red << 16) | (green << 8) | blue;

            // Рендеринг иконки
            String iconToRender = point.icon().equals("default") ? "\u2666" : point.icon();
            // The icon is drawn at 1.5 times iconScale, so the default 0.66 becomes 0.99.
            float adjustedIconScale = iconScale * 1.5f;
            float rawIconWidth = client.font.width(iconToRender);
            float scaledIconWidth = rawIconWidth * adjustedIconScale;
            // A fixed height of 8 font units is assumed for the glyph when centring it vertically.
            float rawIconHeight = 8;
            float scaledIconHeight = rawIconHeight * adjustedIconScale;

            // Centres the icon on the projected point; a 6-unit-wide glyph at scale 0.99 is
            // shifted left by 2.97.
            float iconX = screenX - scaledIconWidth / 2f;
            float iconY = screenY - scaledIconHeight / 2f;
            // Each push has a matching pop so this translation and scale do not leak into the next
            // draw call.
            matrixStack.pushMatrix();
            matrixStack.translate(iconX, iconY);
            matrixStack.scale(adjustedIconScale, adjustedIconScale);
            drawContext.text(client.font, Component.literal(iconToRender), 0, 0, argbColor, false);
            matrixStack.popMatrix();

            // Рендеринг текста и расстояния
            matrixStack.pushMatrix();
            // Label lines are placed relative to the projected point, starting just below the
            // icon.
            matrixStack.translate(screenX, screenY);
            // The cached Component is flattened back to plain text and split at the newline added
            // when it was built.
            String[] lines = displayText.getString().split("\n");
            // The vertical cursor for the label lines, measured down from the projected point.
            float lineOffsetY = scaledIconHeight / 2f + 2;

            for (int i = 0; i < lines.length; i++) {
                String text = lines[i];
                int textWidth = client.font.width(text);
                // The half-width is in unscaled font units; it is multiplied by currentScale in
                // each translate so the scaled line stays centred on the anchor.
                float baseOffsetX = -textWidth / 2f;
                // The first line (the name) uses the full textScale, and every later line uses 95
                // percent of it.
                float currentScale = i == 0 ? textScale : textScale * 0.95f;

                if (textOutlineEnabled) {
                    float outAlpha = getOutlineTransparency();
                    // Example: alphaFactor 0.8, global 1.0, transparency 1.0 and outline 0.55 give
                    // 0.44 * 255 = 112.
                    int outAlphaInt = (int) (alphaFactor * globalTransparency * point.transparency() * outAlpha * 255);
                    // A point with zero or negative transparency gets a fully clear outline;
                    // otherwise the outline alpha is at least 1, even when rounding would give 0.
                    if (point.transparency() <= 0) {
                        outAlphaInt = 0;
                    } else {
                        outAlphaInt = Math.max(1, outAlphaInt);
                    }
                    // Black with only the computed alpha; the RGB bits stay zero.
                    int outlineColor = (outAlphaInt << 24) | 0x000000;
                    float baseOutline = 0.8f;
                    // The outline offset scales with the text, so at textScale 0.8 the copies sit
                    // 0.64 GUI pixels from the main text.
                    float outlineOffset = baseOutline * currentScale;

                    // Базовые кардинальные (4 направления)
                    matrixStack.pushMatrix();
                    // Four black copies shifted left, right, up and down are drawn before the main
                    // text, so the main text lands on top of them.
                    matrixStack.translate(baseOffsetX * currentScale - outlineOffset, lineOffsetY);
                    matrixStack.scale(currentScale, currentScale);
                    drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                    matrixStack.popMatrix();
                    matrixStack.pushMatrix();
                    matrixStack.translate(baseOffsetX * currentScale + outlineOffset, lineOffsetY);
                    matrixStack.scale(currentScale, currentScale);
                    drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                    matrixStack.popMatrix();
                    matrixStack.pushMatrix();
                    matrixStack.translate(baseOffsetX * currentScale, lineOffsetY - outlineOffset);
                    matrixStack.scale(currentScale, currentScale);
                    drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                    matrixStack.popMatrix();
                    matrixStack.pushMatrix();
                    matrixStack.translate(baseOffsetX * currentScale, lineOffsetY + outlineOffset);
                    matrixStack.scale(currentScale, currentScale);
                    drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                    matrixStack.popMatrix();

                    // Дополнительные диагональные при высоком качестве
                    if (highQualityOutlineEnabled) {
                        matrixStack.pushMatrix();
                        matrixStack.translate(baseOffsetX * currentScale - outlineOffset, lineOffsetY - outlineOffset);
                        matrixStack.scale(currentScale, currentScale);
                        drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                        matrixStack.popMatrix();
                        matrixStack.pushMatrix();
                        matrixStack.translate(baseOffsetX * currentScale + outlineOffset, lineOffsetY - outlineOffset);
                        matrixStack.scale(currentScale, currentScale);
                        drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                        matrixStack.popMatrix();
                        matrixStack.pushMatrix();
                        matrixStack.translate(baseOffsetX * currentScale - outlineOffset, lineOffsetY + outlineOffset);
                        matrixStack.scale(currentScale, currentScale);
                        drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                        matrixStack.popMatrix();
                        matrixStack.pushMatrix();
                        matrixStack.translate(baseOffsetX * currentScale + outlineOffset, lineOffsetY + outlineOffset);
                        matrixStack.scale(currentScale, currentScale);
                        drawContext.text(client.font, Component.literal(text), 0, 0, outlineColor, false);
                        matrixStack.popMatrix();
                    }
                }

                // The coloured text is drawn last so it covers the outline copies.
                matrixStack.pushMatrix();
                matrixStack.translate(baseOffsetX * currentScale, lineOffsetY);
                matrixStack.scale(currentScale, currentScale);
                drawContext.text(client.font, Component.literal(text), 0, 0, argbColor, false);
                matrixStack.popMatrix();

                // Advances by 10 font units at this line's scale, which is 8 GUI pixels at the
                // default textScale 0.8.
                lineOffsetY += 10 * currentScale;
            }
            // Pops the translation to the anchor that was pushed before the line loop.
            matrixStack.popMatrix();
        }
    }

    /**
     * Computes each point's signed horizontal angle from the camera yaw, fades points and the bar
     * in and out over compassAnimationDuration, then draws the bar, small icons for the other
     * points, and finally the point nearest the view centre with a larger icon and its name and
     * distance underneath.
     */
    public static void renderCompassBar(GuiGraphicsExtractor drawContext, float tickDelta) {
        if (!compassModeEnabled || !pointsEnabled) return;
        if (Minecraft.getInstance().gui.hud.isHidden()) return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null ||
                client.gameRenderer == null || client.gameRenderer.mainCamera() == null) return;

        BossHealthOverlay bossBarHud = client.gui.hud.getBossOverlay();
        // The boss overlay is cast to BossBarHudAccessor to read its bar list; while any boss bar
        // is present, the bar's target alpha is zero.
        boolean bossExists = bossBarHud != null && !((BossBarHudAccessor) bossBarHud).getBossBars().isEmpty();

        ResourceKey<Level> dimension = client.level.dimension();
        List<Point> points = pointsByDimension.getOrDefault(dimension, new ArrayList<>());
        String currentServerId = getServerId(client);

        Vec3 cameraPos = client.gameRenderer.mainCamera().position();
        float yaw = client.gameRenderer.mainCamera().yRot();
        float yawRad = yaw * Mth.DEG_TO_RAD;
        // The horizontal view direction: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad));

        List<CompassPointData> newCompassPoints = new ArrayList<>();
        boolean anyPointInFov = false;
        long currentTime = System.currentTimeMillis();

        for (Point point : points) {
            if (!point.visible() || (point.serverId() != null && !point.serverId().equals(currentServerId))) {
                continue;
            }

            double dx = point.x() + 0.5 - cameraPos.x;
            double dz = point.z() + 0.5 - cameraPos.z;
            double horizontalDistanceSq = dx * dx + dz * dz;

            // A point almost straight above or below the camera (horizontal distance under 0.01)
            // uses the forward vector, which gives angle 0 and places it at the bar centre.
            Vec3 pointHorizontal = horizontalDistanceSq < 0.0001 ? forward : new Vec3(dx, 0, dz).normalize();
            double dot = pointHorizontal.dot(forward);
            // Rounding can push the dot product slightly past ±1, where acos would return NaN; the
            // clamp prevents that.
            double angle = Math.acos(Mth.clamp(dot, -1.0, 1.0));
            // The sign of the cross product's y component tells the side. With forward (0, 0, 1)
            // and a point toward +X, y is 1, so the angle stays positive, and positive angles map
            // toward the left end of the bar.
            Vec3 cross = forward.cross(pointHorizontal);
            if (cross.y < 0) {
                angle = -angle;
            }

            // Within 45 degrees either way the point fades toward full alpha, and outside it fades
            // toward zero.
            boolean inFov = Math.abs(angle) <= FOV_THRESHOLD;
            float targetAlpha = inFov ? 1.0f : 0.0f;

            // Linear search over last frame's list by record equality; a point whose fields
            // changed is treated as new and fades in from zero.
            CompassPointData existing = compassPoints.stream()
                    .filter(p -> p.point.equals(point))
                    .findFirst()
                    .orElse(null);

            // A point not tracked last frame starts at alpha 0, with its fade starting now and its
            // previous target equal to the current one, so no restart is triggered.
            float currentAlpha = existing != null ? existing.alpha : 0.0f;
            long animationStartTime = existing != null ? existing.animationStartTime : currentTime;
            float startAlpha = existing != null ? existing.startAlpha : currentAlpha;
            float lastTargetAlpha = existing != null ? existing.lastTargetAlpha : targetAlpha;

            // When the target flips, the fade restarts from last frame's alpha, so reversing
            // mid-fade continues from where the point was instead of jumping.
            if (targetAlpha != lastTargetAlpha) {
                animationStartTime = currentTime;
                startAlpha = currentAlpha;
            }

            float elapsedTime = currentTime - animationStartTime;
            // Example: duration 150 and 75 ms elapsed give progress 0.5, so a fade from 0 to 1 is
            // at 0.5.
            float progress = Mth.clamp(elapsedTime / compassAnimationDuration, 0.0f, 1.0f);
            currentAlpha = startAlpha + (targetAlpha - startAlpha) * progress;

            // Points outside the field that have finished fading out are dropped; if they return
            // they start again at zero, which matches their alpha.
            if (!inFov && currentAlpha <= 0.01f) {
                continue;
            }

            // The current target is stored as lastTargetAlpha so the next frame can detect a flip.
            newCompassPoints.add(new CompassPointData(point, angle, currentAlpha, animationStartTime, startAlpha, targetAlpha));

            if (inFov) {
                anyPointInFov = true;
            }
        }

        // The old list is replaced only after the loop because the loop reads it for the previous
        // frame's state.
        compassPoints.clear();
        compassPoints.addAll(newCompassPoints);

        float targetBarAlpha = anyPointInFov && !bossExists ? 1.0f : 0.0f;
        if (targetBarAlpha != lastTargetBarAlpha) {
            barAnimationStartTime = currentTime;
            barStartAlpha = barAlpha;
        }
        // Updated every frame, so a flip restarts the bar fade only once.
        lastTargetBarAlpha = targetBarAlpha;

        float elapsedBarTime = currentTime - barAnimationStartTime;
        float barProgress = Mth.clamp(elapsedBarTime / compassAnimationDuration, 0.0f, 1.0f);
        barAlpha = barStartAlpha + (targetBarAlpha - barStartAlpha) * barProgress;

        // With the bar invisible nothing is drawn, which also hides every icon, since icon alphas
        // are multiplied by barAlpha.
        if (barAlpha < 0.01f) {
            return;
        }

        int screenWidth = client.getWindow().getGuiScaledWidth();
        // The bar is 230 GUI pixels wide, centred horizontally and 10 pixels from the top. Its
        // height is compassBarHeight truncated to an int, so 2.5 becomes 2.
        int barWidth = 230;
        int barHeight = (int) compassBarHeight;
        int barX = (screenWidth - barWidth) / 2;
        int barY = 10;
        // Example: barAlpha 1.0 and compassBarTransparency 0.5 give alpha 127 on a grey bar.
        int barAlphaInt = (int) (barAlpha * compassBarTransparency * 255);
        int barColor = (barAlphaInt << 24) | 0x808080;
        drawContext.fill(barX, barY, barX + barWidth, barY + barHeight, barColor);

        // The main point is the tracked point with the smallest absolute angle. This includes
        // points fading out beyond the field, so one of them can be chosen when nothing is inside
        // it.
        CompassPointData mainPoint = null;
        double minAngle = Double.MAX_VALUE;
        for (CompassPointData data : compassPoints) {
            if (Math.abs(data.angle) < minAngle) {
                minAngle = Math.abs(data.angle);
                mainPoint = data;
            }
        }

        Matrix3x2fStack matrixStack = drawContext.pose();

        for (CompassPointData data : compassPoints) {
            // The main point is skipped here and drawn larger afterwards, so it is never drawn
            // twice.
            if (data == mainPoint || data.alpha < 0.01f) continue;
            // Maps +45 degrees to 0 (left end), 0 to 0.5 and -45 degrees to 1; an angle of 22.5
            // degrees gives t = 0.25, that is 57.5 pixels from the left.
            float t = (float) ((FOV_THRESHOLD - data.angle) / (2 * FOV_THRESHOLD));
            float pointX = t * barWidth;
            // Points beyond ±45 degrees while fading out would map past the bar, so they are
            // pinned to its ends.
            pointX = Mth.clamp(pointX, 0, barWidth);
            String icon = data.point.icon().equals("default") ? "\u2666" : data.point.icon();
            float barIconScale = 1.5f;
            float iconWidth = client.font.width(icon) * barIconScale;
            int iconXInt = barX + (int) pointX - (int) (iconWidth / 2f);
            // Keeps the whole icon inside the bar instead of only its centre.
            iconXInt = Mth.clamp(iconXInt, barX, barX + barWidth - (int) iconWidth);
            // With bar height 3 and scale 1.5, (3 - 9) / 2 truncates to -3, so the icon's top sits
            // at barY - 4, which is y 6.
            int iconY = barY + (barHeight - (int) (6 * barIconScale)) / 2 - 1;
            int pointAlpha = (int) (data.alpha * barAlpha * compassPointsTransparency * 255);
            int pointColor = (pointAlpha << 24) | (data.point.color() & 0xFFFFFF);
            // Icons with alpha of 5 or less are skipped before drawing.
            if (pointAlpha <= 5) continue;

            matrixStack.pushMatrix();
            matrixStack.translate(iconXInt, iconY);
            matrixStack.scale(barIconScale, barIconScale);
            drawContext.text(client.font, icon, 0, 0, pointColor, false);
            matrixStack.popMatrix();
        }

        // An empty list leaves no main point, and then nothing more is drawn.
        if (mainPoint == null || mainPoint.alpha < 0.01f) return;

        Point point = mainPoint.point;
        float t = (float) ((FOV_THRESHOLD - mainPoint.angle) / (2 * FOV_THRESHOLD));
        float pointX = t * barWidth;
        pointX = Mth.clamp(pointX, 0, barWidth);
        String icon = point.icon().equals("default") ? "\u2666" : point.icon();
        // The main point's icon is drawn at scale 2, larger than the 1.5 used for the others.
        float barIconScale = 2.0f;
        float iconWidth = client.font.width(icon) * barIconScale;
        int iconXInt = barX + (int) pointX - (int) (iconWidth / 2f);
        iconXInt = Mth.clamp(iconXInt, barX, barX + barWidth - (int) iconWidth);
        int pointAlpha = (int) (mainPoint.alpha * barAlpha * compassPointsTransparency * 255);
        int pointColor = (pointAlpha << 24) | (point.color() & 0xFFFFFF);
        // With bar height 3 and scale 2, (3 - 12) / 2 truncates to -4, so the icon's top sits at
        // barY - 5.
        int closestIconY = barY + (barHeight - (int) (6 * barIconScale)) / 2 - 1;

        if (pointAlpha <= 5) return;

        matrixStack.pushMatrix();
        matrixStack.translate(iconXInt, closestIconY);
        matrixStack.scale(barIconScale, barIconScale);
        drawContext.text(client.font, icon, 0, 0, pointColor, false);
        matrixStack.popMatrix();

        // The name is centred under the main icon's centre, 4 pixels below the bar.
        String name = point.name();
        int nameWidth = client.font.width(name);
        int iconCenterX = iconXInt + (int) (iconWidth / 2f);
        int nameX = iconCenterX - nameWidth / 2;
        int nameY = barY + barHeight + 4;

        // The distance is full 3D and includes height, while the angle above uses only the
        // horizontal offset.
        double dx = point.x() + 0.5 - cameraPos.x;
        double dy = point.y() + 0.5 - cameraPos.y;
        double dz = point.z() + 0.5 - cameraPos.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        String distanceString = formatDistance(distance, bracketsEnabled);

        // The outline copies are offset by one GUI pixel. Their alpha uses the point's fade and
        // globalTransparency but not barAlpha or compassPointsTransparency, unlike the text color.
        if (textOutlineEnabled) {
            float outAlpha = getOutlineTransparency();
            int outAlphaInt = (int) (mainPoint.alpha * globalTransparency * point.transparency() * outAlpha * 255);
            if (point.transparency() > 0) {
                outAlphaInt = Math.max(1, outAlphaInt);
            }
            int outlineColor = (outAlphaInt << 24) | 0x000000;
            drawContext.text(client.font, name, nameX - 1, nameY, outlineColor, false);
            drawContext.text(client.font, name, nameX + 1, nameY, outlineColor, false);
            drawContext.text(client.font, name, nameX, nameY - 1, outlineColor, false);
            drawContext.text(client.font, name, nameX, nameY + 1, outlineColor, false);

            if (highQualityOutlineEnabled) {
                drawContext.text(client.font, name, nameX - 1, nameY - 1, outlineColor, false);
                drawContext.text(client.font, name, nameX + 1, nameY - 1, outlineColor, false);
                drawContext.text(client.font, name, nameX - 1, nameY + 1, outlineColor, false);
                drawContext.text(client.font, name, nameX + 1, nameY + 1, outlineColor, false);
            }
        }
        drawContext.text(client.font, name, nameX, nameY, pointColor, false);

        // The distance line is drawn at 0.75 scale, 10 pixels below the name, and centred on the
        // same icon centre.
        float distScale = 0.75f;
        int distWidth = (int) (client.font.width(distanceString) * distScale);
        // nameX is reused here as the left edge of the distance line.
        nameX = iconCenterX - distWidth / 2;
        int distY = nameY + 10;

        // Inside this scaled matrix the one-unit outline offsets come out as 0.75 GUI pixels.
        matrixStack.pushMatrix();
        matrixStack.translate(nameX, distY);
        matrixStack.scale(distScale, distScale);
        if (textOutlineEnabled) {
            float outAlpha = getOutlineTransparency();
            int outAlphaInt = (int) (mainPoint.alpha * globalTransparency * point.transparency() * outAlpha * 255);
            if (point.transparency() > 0) {
                outAlphaInt = Math.max(1, outAlphaInt);
            }
            int outlineColor = (outAlphaInt << 24) | 0x000000;
            drawContext.text(client.font, distanceString, 1, 0, outlineColor, false);
            drawContext.text(client.font, distanceString, -1, 0, outlineColor, false);
            drawContext.text(client.font, distanceString, 0, 1, outlineColor, false);
            drawContext.text(client.font, distanceString, 0, -1, outlineColor, false);

            if (highQualityOutlineEnabled) {
                drawContext.text(client.font, distanceString, 1, 1, outlineColor, false);
                drawContext.text(client.font, distanceString, -1, 1, outlineColor, false);
                drawContext.text(client.font, distanceString, 1, -1, outlineColor, false);
                drawContext.text(client.font, distanceString, -1, -1, outlineColor, false);
            }
        }
        drawContext.text(client.font, distanceString, 0, 0, pointColor, false);
        matrixStack.popMatrix();
    }

    /**
     * Multiplies the camera-relative offset by the camera's view-rotation-projection matrix,
     * divides by w and maps the normalized coordinates to GUI-scaled pixels. It returns screen x
     * and y, with a depth-based alpha factor in z.
     */
    private static Vec3 projectToScreen(double dx, double dy, double dz, Minecraft client, Vec3 cameraPos) {
        Matrix4f viewProjectionMatrix = new Matrix4f();
        client.gameRenderer.mainCamera().getViewRotationProjectionMatrix(viewProjectionMatrix);
        Vector4f pos = new Vector4f((float) dx, (float) dy, (float) dz, 1.0f);
        pos.mul(viewProjectionMatrix);

        // w at or below zero means the point is at or behind the camera plane; dividing would
        // mirror it onto the screen, so null is returned.
        if (pos.w <= 0) return null;
        float ndcX = pos.x / pos.w;
        float ndcY = pos.y / pos.w;
        float ndcZ = pos.z / pos.w;

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();

        double screenX = (ndcX + 1.0) * screenWidth / 2.0;
        // Normalized y points up while GUI y points down, hence the flip. For example, ndcX -1
        // maps to x 0 and ndcX 0 to the screen centre.
        double screenY = (1.0 - ndcY) * screenHeight / 2.0;
        // Normalized depth 0.5 gives 1.0 and depth 1.0 gives 0.95. Depths below 0.5 clamp to 1.0,
        // and the 0.1 floor is reached only at depth 9.5.
        double alphaFactor = Mth.clamp(1.0 - (ndcZ - 0.5) / 10.0, 0.1, 1.0);

        return new Vec3(screenX, screenY, alphaFactor);
    }

    /**
     * Settings are reloaded before points, and both caches are cleared because their entries
     * belong to the previous world. When the points file is missing, the map entry for this
     * dimension is left as it was, and the server id filter in the renderers then hides foreign
     * points that carry a serverId.
     */
    public static void onWorldChange(Minecraft client) {
        if (client.level == null) return;
        ResourceKey<Level> dimension = client.level.dimension();
        String serverId = getServerId(client);
        loadSettings();
        loadPointsFromFile(dimension, serverId);
        renderCache.clear();
        compassPoints.clear();
    }

    public static String getServerId(Minecraft client) {
        ClientPacketListener networkHandler = client.getConnection();
        if (networkHandler == null) {
            // In singleplayer the world's folder name is used, which unlike its display name no
            // other world shares; without one, the fixed "singleplayer" id is used.
            return client.hasSingleplayerServer() && client.getSingleplayerServer() != null ?
                    client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize().getFileName().toString() : "singleplayer";
        }
        // A connection without server data also falls back to the integrated world's folder name,
        // or to "singleplayer".
        ServerData serverInfo = client.getCurrentServer();
        if (serverInfo == null) {
            return client.hasSingleplayerServer() && client.getSingleplayerServer() != null ?
                    client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).normalize().getFileName().toString() : "singleplayer";
        }
        return serverInfo.ip != null ? serverInfo.ip.replace(":", "_") : "singleplayer";
    }

    /**
     * The local Point record shadows the outer one, with double coordinates, so JSON with
     * fractional coordinates still parses. Coordinates are floored, so -0.5 becomes -1. Entries
     * whose serverId differs from the requested one, or is null, are dropped. A null or empty
     * file, or any parse or read error, leaves the map unchanged.
     */
    public static void loadPointsFromFile(ResourceKey<Level> dimension, String serverId) {
        record Point(double x, double y, double z, int color, String name, float transparency, String serverId, boolean visible, String icon, float lastTransparency) {}
        try {
            java.nio.file.Path configDir = java.nio.file.Paths.get("config", "graph_waypoints");
            String dimensionName = dimension.identifier().getPath();
            String fileName = serverId + "_" + dimensionName + ".json";
            java.nio.file.Path filePath = configDir.resolve(fileName);

            if (!java.nio.file.Files.exists(filePath)) return;

            Gson gson = new GsonBuilder().create();
            try (java.io.Reader reader = new java.io.FileReader(filePath.toFile())) {
                List<Point> loadedPoints = gson.fromJson(reader, new TypeToken<List<Point>>(){}.getType());
                if (loadedPoints == null || loadedPoints.isEmpty()) return;

                List<ClientCommandHandler.Point> convertedPoints = new ArrayList<>();
                for (Point point : loadedPoints) {
                    if (point.serverId() != null && point.serverId().equals(serverId)) {
                        int x = (int) Math.floor(point.x());
                        int y = (int) Math.floor(point.y());
                        int z = (int) Math.floor(point.z());
                        convertedPoints.add(new ClientCommandHandler.Point(x, y, z, point.color(), point.name(), point.transparency(), point.serverId(), point.visible(), point.icon(), point.lastTransparency()));
                    }
                }
                // Replaces the dimension's whole list, so points already in memory for it are
                // discarded.
                pointsByDimension.put(dimension, convertedPoints);
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            System.err.println("Ошибка в формате JSON: " + e.getMessage());
        } catch (IOException e) {
            System.err.println("Ошибка при загрузке меток: " + e.getMessage());
        }
    }

    /**
     * Overwrites the file for this server and dimension with the in-memory list, writing "[]" when
     * the dimension has none. Gson writes the outer record's int coordinates, which the
     * double-based reader in loadPointsFromFile accepts.
     */
    public static void savePointsToFile(ResourceKey<Level> dimension, String serverId) {
        try {
            java.nio.file.Path configDir = java.nio.file.Paths.get("config", "graph_waypoints");
            if (!java.nio.file.Files.exists(configDir)) {
                java.nio.file.Files.createDirectories(configDir);
            }
            String dimensionName = dimension.identifier().getPath();
            String fileName = serverId + "_" + dimensionName + ".json";
            java.nio.file.Path filePath = configDir.resolve(fileName);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            List<Point> points = pointsByDimension.getOrDefault(dimension, new ArrayList<>());
            try (java.io.Writer writer = new java.io.FileWriter(filePath.toFile())) {
                gson.toJson(points, writer);
            }
            // Drops cached labels for points no longer in this list; the test runs against this
            // dimension's list only, so cached points of other dimensions are removed too.
            renderCache.keySet().removeIf(point -> !points.contains(point));
        } catch (IOException e) {
            System.err.println("Ошибка при сохранении меток: " + e.getMessage());
        }
    }

    /**
     * Used when settings.json is missing or unreadable: resets to defaults and writes a fresh
     * file.
     */
    private static void initializeSettings() {
        initializeDefaults();
        saveSettings();
    }

    /**
     * Reads settings.json as a generic map and checks its settings_ver. Older or missing versions
     * take the default values overlaid with the keys present, without clamping, and the file is
     * rewritten; current versions are bound to a record and clamped to their ranges. Any failure
     * resets everything to defaults and overwrites the file.
     */
    public static void loadSettings() {
        try {
            java.nio.file.Path configDir = java.nio.file.Paths.get("config", "graph_waypoints");
            java.nio.file.Path filePath = configDir.resolve("settings.json");

            if (!java.nio.file.Files.exists(filePath)) {
                initializeSettings();
                return;
            }

            Gson gson = new GsonBuilder().create();
            Map<String, Object> settingsMap;
            try (java.io.Reader reader = new java.io.FileReader(filePath.toFile())) {
                // For Object values Gson produces Double for numbers and Boolean for booleans,
                // which is why the readers cast to Number.
                settingsMap = gson.fromJson(reader, new TypeToken<Map<String, Object>>(){}.getType());
                if (settingsMap == null) {
                    initializeSettings();
                    return;
                }
            }

            int loadedVersion = 0; // Значение по умолчанию для отсутствующей версии
            if (settingsMap.containsKey("settings_ver")) {
                try {
                    // A non-numeric value, such as the string "9", fails the cast; the error is
                    // printed and the version stays 0, so the migration path runs.
                    loadedVersion = ((Number) settingsMap.get("settings_ver")).intValue();
                } catch (Exception e) {
                    System.err.println("Некорректное значение settings_ver: " + e.getMessage());
                }
            }

            // Defaults are set first so that keys missing from an older file keep their default
            // values on the migration path.
            initializeDefaults();

            if (loadedVersion < CURRENT_SETTINGS_VERSION) {
                loadExistingSettings(settingsMap);
                saveSettings();
            } else {
                loadAllSettings(settingsMap);
            }

            // The cached label text may depend on the old settings, so it is discarded.
            renderCache.clear();
        } catch (Exception e) {
            // This also catches cast failures from loadExistingSettings after it has changed some
            // fields; initializeSettings then resets all of them and rewrites the file.
            System.err.println("Ошибка при загрузке настроек: " + e.getMessage());
            initializeSettings();
        }
    }

    /**
     * Mirrors the field initializers for every saved setting; the offset and scale fields are not
     * touched.
     */
    private static void initializeDefaults() {
        globalTransparency = 1.0f;
        textScale = 0.8f;
        iconScale = 0.66f;
        pointsEnabled = true;
        compassModeEnabled = false;
        textOutlineEnabled = true;
        highQualityOutlineEnabled = true;
        preciseRenderingEnabled = false;
        bracketsEnabled = false;
        compassAnimationDuration = 150.0f;
        compassBarTransparency = 0.5f;
        compassPointsTransparency = 0.9f;
        compassBarHeight = 3.0f;
        farFadeDistance = 0.0f;
        nearFadeDistance = 10.0f;
        outlineTransparency = 0.55f;
        shortDistanceEnabled = true;
    }

    /**
     * Only keys present in the map are applied, with values taken as they are and no range
     * clamping. A value of the wrong type throws a ClassCastException out to loadSettings.
     */
    private static void loadExistingSettings(Map<String, Object> settings) {
        if (settings.containsKey("globalTransparency")) globalTransparency = ((Number) settings.get("globalTransparency")).floatValue();
        if (settings.containsKey("textScale")) textScale = ((Number) settings.get("textScale")).floatValue();
        if (settings.containsKey("iconScale")) iconScale = ((Number) settings.get("iconScale")).floatValue();
        if (settings.containsKey("pointsEnabled")) pointsEnabled = (Boolean) settings.get("pointsEnabled");
        if (settings.containsKey("compassModeEnabled")) compassModeEnabled = (Boolean) settings.get("compassModeEnabled");
        if (settings.containsKey("textOutlineEnabled")) textOutlineEnabled = (Boolean) settings.get("textOutlineEnabled");
        if (settings.containsKey("highQualityOutlineEnabled")) highQualityOutlineEnabled = (Boolean) settings.get("highQualityOutlineEnabled");
        if (settings.containsKey("preciseRenderingEnabled")) preciseRenderingEnabled = (Boolean) settings.get("preciseRenderingEnabled");
        if (settings.containsKey("bracketsEnabled")) bracketsEnabled = (Boolean) settings.get("bracketsEnabled");
        if (settings.containsKey("compassAnimationDuration")) compassAnimationDuration = ((Number) settings.get("compassAnimationDuration")).floatValue();
        if (settings.containsKey("compassBarTransparency")) compassBarTransparency = ((Number) settings.get("compassBarTransparency")).floatValue();
        if (settings.containsKey("compassPointsTransparency")) compassPointsTransparency = ((Number) settings.get("compassPointsTransparency")).floatValue();
        if (settings.containsKey("compassBarHeight")) compassBarHeight = ((Number) settings.get("compassBarHeight")).floatValue();
        if (settings.containsKey("farFadeDistance")) farFadeDistance = ((Number) settings.get("farFadeDistance")).floatValue();
        if (settings.containsKey("nearFadeDistance")) nearFadeDistance = ((Number) settings.get("nearFadeDistance")).floatValue();
        if (settings.containsKey("outlineTransparency")) outlineTransparency = ((Number) settings.get("outlineTransparency")).floatValue();
        if (settings.containsKey("shortDistanceEnabled")) shortDistanceEnabled = (Boolean) settings.get("shortDistanceEnabled");
    }

    private static void loadAllSettings(Map<String, Object> settings) {
        // Component names match the JSON keys written by saveSettings, so Gson can bind each key
        // to its component by name.
        record ConfigData(
                int settings_ver,
                float globalTransparency,
                float textScale,
                float iconScale,
                boolean pointsEnabled,
                boolean compassModeEnabled,
                boolean textOutlineEnabled,
                boolean highQualityOutlineEnabled,
                boolean preciseRenderingEnabled,
                boolean bracketsEnabled,
                float compassAnimationDuration,
                float compassBarTransparency,
                float compassPointsTransparency,
                float compassBarHeight,
                float farFadeDistance,
                float nearFadeDistance,
                float outlineTransparency,
                boolean shortDistanceEnabled
        ) {}
        try {
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .create();

            // The map is serialized back to JSON and parsed into the record, which converts the
            // Double values to float components.
            ConfigData config = gson.fromJson(gson.toJson(settings), ConfigData.class);

            if (config != null) {
                // globalTransparency is taken without a range check, while most of the values
                // below are clamped; textScale 1.2, for example, becomes 1.0.
                globalTransparency = config.globalTransparency();
                textScale = Mth.clamp(config.textScale(), 0.5f, 1.0f);
                iconScale = Mth.clamp(config.iconScale(), 0.5f, 1.0f);
                pointsEnabled = config.pointsEnabled();
                compassModeEnabled = config.compassModeEnabled();
                textOutlineEnabled = config.textOutlineEnabled();
                highQualityOutlineEnabled = config.highQualityOutlineEnabled();
                preciseRenderingEnabled = config.preciseRenderingEnabled();
                bracketsEnabled = config.bracketsEnabled();
                compassAnimationDuration = Mth.clamp(config.compassAnimationDuration(), 50.0f, 500.0f);
                compassBarTransparency = Mth.clamp(config.compassBarTransparency(), 0.5f, 1.0f);
                compassPointsTransparency = Mth.clamp(config.compassPointsTransparency(), 0.5f, 1.0f);
                compassBarHeight = Mth.clamp(config.compassBarHeight(), 2.0f, 5.0f);
                farFadeDistance = Mth.clamp(config.farFadeDistance(), 0, 1000);
                // Keeping nearFadeDistance at 1 or more keeps the divisor in renderPoints' near
                // fade positive.
                nearFadeDistance = Mth.clamp(config.nearFadeDistance(), 1, 50);
                outlineTransparency = Mth.clamp(config.outlineTransparency(), 0.1f, 1.0f);
                shortDistanceEnabled = config.shortDistanceEnabled();
            }
        } catch (Exception e) {
            System.err.println("Ошибка при загрузке настроек: " + e.getMessage());
            initializeDefaults();
        }
    }

    /**
     * Writes every saved setting, with settings_ver first, in a fixed key order through the
     * LinkedHashMap. The offset and scale fields are not included.
     */
    public static void saveSettings() {
        try {
            java.nio.file.Path configDir = java.nio.file.Paths.get("config", "graph_waypoints");
            if (!java.nio.file.Files.exists(configDir)) {
                java.nio.file.Files.createDirectories(configDir);
            }
            java.nio.file.Path filePath = configDir.resolve("settings.json");

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("settings_ver", CURRENT_SETTINGS_VERSION); // Сохраняем текущую версию
            settings.put("globalTransparency", globalTransparency);
            settings.put("textScale", textScale);
            settings.put("iconScale", iconScale);
            settings.put("pointsEnabled", pointsEnabled);
            settings.put("compassModeEnabled", compassModeEnabled);
            settings.put("textOutlineEnabled", textOutlineEnabled);
            settings.put("highQualityOutlineEnabled", highQualityOutlineEnabled);
            settings.put("preciseRenderingEnabled", preciseRenderingEnabled);
            settings.put("bracketsEnabled", bracketsEnabled);
            settings.put("compassAnimationDuration", compassAnimationDuration);
            settings.put("compassBarTransparency", compassBarTransparency);
            settings.put("compassPointsTransparency", compassPointsTransparency);
            settings.put("compassBarHeight", compassBarHeight);
            settings.put("farFadeDistance", farFadeDistance);
            settings.put("nearFadeDistance", nearFadeDistance);
            settings.put("outlineTransparency", outlineTransparency);
            settings.put("shortDistanceEnabled", shortDistanceEnabled);

            // FileWriter truncates the existing file and uses the platform default charset.
            try (java.io.Writer writer = new java.io.FileWriter(filePath.toFile())) {
                gson.toJson(settings, writer);
            }
        } catch (IOException e) {
            System.err.println("Ошибка при сохранении настроек: " + e.getMessage());
        }
    }

    /**
     * Returns the stored list itself, so changes to it show up in rendering and in the next save.
     * For a dimension with no entry it returns a detached empty list.
     */
    public static List<Point> getPointsForDimension(ResourceKey<Level> dimension) {
        return pointsByDimension.getOrDefault(dimension, new ArrayList<>());
    }

    /**
     * Stores the given list object itself; it neither writes the file nor clears the render cache.
     */
    public static void setPointsForDimension(ResourceKey<Level> dimension, List<Point> points) {
        pointsByDimension.put(dimension, points);
    }

    /**
     * The path is relative to the process working directory, as are all the config paths in this
     * class.
     */
    public static void ensureConfigDirectoryExists() {
        try {
            java.nio.file.Path configDir = java.nio.file.Paths.get("config", "graph_waypoints");
            if (!java.nio.file.Files.exists(configDir)) {
                java.nio.file.Files.createDirectories(configDir);
            }
        } catch (IOException e) {
            System.err.println("Ошибка при создании папки config/graph_waypoints: " + e.getMessage());
        }
    }

    public static float getGlobalTransparency() { return globalTransparency; }
    /**
     * Each setter rewrites settings.json right away and stores the value without range checks;
     * values are clamped only when a current-version file is next read by loadAllSettings.
     */
    public static void setGlobalTransparency(float transparency) { globalTransparency = transparency; saveSettings(); renderCache.clear(); }
    public static float getTextScale() { return textScale; }
    public static void setTextScale(float scale) { textScale = scale; saveSettings(); renderCache.clear(); }
    public static float getIconScale() { return iconScale; }
    public static void setIconScale(float scale) { iconScale = scale; saveSettings(); renderCache.clear(); }
    /**
     * Leaves the render cache alone; disabling only stops renderPoints and renderCompassBar from
     * drawing.
     */
    public static void setPointsEnabled(boolean enabled) { pointsEnabled = enabled; saveSettings(); }
    public static void setCompassModeEnabled(boolean enabled) { compassModeEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static boolean isCompassModeEnabled() { return compassModeEnabled; }
    public static boolean isTextOutlineEnabled() { return textOutlineEnabled; }
    public static void setTextOutlineEnabled(boolean enabled) { textOutlineEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static boolean isHighQualityOutlineEnabled() { return highQualityOutlineEnabled; }
    public static void setHighQualityOutlineEnabled(boolean enabled) { highQualityOutlineEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static boolean isPreciseRenderingEnabled() { return preciseRenderingEnabled; }
    public static void setPreciseRenderingEnabled(boolean enabled) { preciseRenderingEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static boolean areBracketsEnabled() { return bracketsEnabled; }
    public static void setBracketsEnabled(boolean enabled) { bracketsEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static float getCompassAnimationDuration() { return compassAnimationDuration; }
    public static void setCompassAnimationDuration(float duration) { compassAnimationDuration = duration; saveSettings(); renderCache.clear(); }
    public static float getCompassBarTransparency() { return compassBarTransparency; }
    public static void setCompassBarTransparency(float transparency) { compassBarTransparency = transparency; saveSettings(); renderCache.clear(); }
    public static float getCompassPointsTransparency() { return compassPointsTransparency; }
    public static void setCompassPointsTransparency(float transparency) { compassPointsTransparency = transparency; saveSettings(); renderCache.clear(); }
    public static float getCompassBarHeight() { return compassBarHeight; }
    public static void setCompassBarHeight(float height) { compassBarHeight = height; saveSettings(); renderCache.clear(); }
    public static float getFarFadeDistance() { return farFadeDistance; }
    public static void setFarFadeDistance(float distance) { farFadeDistance = distance; saveSettings(); renderCache.clear(); }
    public static float getNearFadeDistance() { return nearFadeDistance; }
    public static void setNearFadeDistance(float distance) { nearFadeDistance = distance; saveSettings(); renderCache.clear(); }
    public static float getOutlineTransparency() { return outlineTransparency; }
    /**
     * No cache clear is needed because the outline alpha is computed on every frame from this
     * field.
     */
    public static void setOutlineTransparency(float transparency) { outlineTransparency = transparency; saveSettings(); }
    public static boolean isShortDistanceEnabled() { return shortDistanceEnabled; }
    public static void setShortDistanceEnabled(boolean enabled) { shortDistanceEnabled = enabled; saveSettings(); renderCache.clear(); }
    public static int getCurrentSettingsVersion() { return CURRENT_SETTINGS_VERSION; }
}
