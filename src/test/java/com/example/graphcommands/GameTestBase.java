package com.example.graphcommands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the game stand-in as a player would. The loader agent (surefire's -javaagent) has applied
 * the mixins; the game starts once per JVM and starts the mod. Each test plays in a world of its
 * own, named after it, from an empty config/graph_waypoints/.
 */
abstract class GameTestBase {
    static final Path CONFIG = Path.of("config", "graph_waypoints");
    static final Minecraft game = Minecraft.start();
    /** The mod's defaults as a version 9 settings file. */
    static final String SETTINGS_V9 = "{\"settings_ver\":9,\"globalTransparency\":1.0,\"textScale\":0.8,\"iconScale\":0.66,"
            + "\"pointsEnabled\":true,\"compassModeEnabled\":false,\"textOutlineEnabled\":true,\"highQualityOutlineEnabled\":true,"
            + "\"preciseRenderingEnabled\":false,\"bracketsEnabled\":false,\"compassAnimationDuration\":150.0,"
            + "\"compassBarTransparency\":0.5,\"compassPointsTransparency\":0.9,\"compassBarHeight\":3.0,\"farFadeDistance\":0.0,"
            + "\"nearFadeDistance\":10.0,\"outlineTransparency\":0.55,\"shortDistanceEnabled\":true}";

    String world;

    @BeforeEach
    void freshWorld(TestInfo test) throws IOException {
        game.disconnect();
        game.gui.hud.setHidden(false);
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Files.createDirectories(CONFIG);
        world = getClass().getSimpleName() + "-" + test.getTestMethod().orElseThrow().getName();
    }

    /** Joins this test's singleplayer world facing +Z, eyes at 10.5 64.5 0.5, feet in block 10 62 0. */
    void join() {
        game.joinSingleplayer(world, "Steve", Level.OVERWORLD, 10.5, 62.88, 0.5);
        game.tick();
    }

    static void write(String file, String json) throws IOException {
        Files.writeString(CONFIG.resolve(file), json);
    }

    /** A version 9 settings file: the defaults with the given keys and values changed. */
    static void writeSettings(Object... keysAndValues) throws IOException {
        JsonObject settings = JsonParser.parseString(SETTINGS_V9).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        write("settings.json", settings.toString());
    }

    static JsonObject readObject(String file) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve(file))).getAsJsonObject();
    }

    static JsonArray readArray(String file) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve(file))).getAsJsonArray();
    }

    /**
     * The entries of a points file that belong to a server. A world with no file of its own keeps
     * the points of the last one in memory, and saving writes them along.
     */
    static List<JsonObject> entries(String file, String serverId) throws IOException {
        return readArray(file).asList().stream().map(JsonElement::getAsJsonObject)
                .filter(entry -> entry.get("serverId").getAsString().equals(serverId)).toList();
    }

    static String point(String name, double x, double y, double z, String serverId) {
        return String.format(Locale.ROOT, "{\"x\":%s,\"y\":%s,\"z\":%s,\"color\":65280,\"name\":\"%s\",\"transparency\":1.0,"
                + "\"serverId\":%s,\"visible\":true,\"icon\":\"default\",\"lastTransparency\":0.0}",
                x, y, z, name, serverId == null ? "null" : "\"" + serverId + "\"");
    }

    /** Writes this world's points file for the dimension. */
    void writePoints(String dimension, String... points) throws IOException {
        write(world + "_" + dimension + ".json", "[" + String.join(",", points) + "]");
    }

    static void press(int key) {
        game.pressKey(key);
        game.tick();
    }

    static void openScreen() {
        press(GLFW.GLFW_KEY_B);
    }

    static List<AbstractWidget> widgets() {
        return game.gui.screen().children().stream().filter(widget -> widget.visible).toList();
    }

    static AbstractWidget widget(String label) {
        return widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + label + " in " + labels()));
    }

    static List<String> labels() {
        return widgets().stream().map(w -> w.getMessage().getString()).toList();
    }

    /** The point rows of the manager, as their buttons read. */
    static List<String> rows() {
        return labels().stream().filter(label -> label.startsWith("\u2666 ")).toList();
    }

    static void click(String label) {
        AbstractWidget widget = widget(label);
        game.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    static List<EditBox> fields() {
        return widgets().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
    }

    static List<String> values(List<EditBox> fields) {
        return fields.stream().map(EditBox::getValue).toList();
    }

    static List<AbstractSliderButton> sliders() {
        return widgets().stream().filter(w -> w instanceof AbstractSliderButton).map(w -> (AbstractSliderButton) w).toList();
    }

    static List<String> messages(List<AbstractSliderButton> sliders) {
        return sliders.stream().map(slider -> slider.getMessage().getString()).toList();
    }

    /** Drags a slider's handle to the given fraction of its track. */
    static void drag(AbstractSliderButton slider, double fraction) {
        game.click(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 10);
    }

    static List<String> texts(GuiGraphicsExtractor frame) {
        return frame.texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** The last, topmost copy of a text in the frame. */
    static GuiGraphicsExtractor.Text drawn(GuiGraphicsExtractor frame, String text) {
        return frame.texts.stream().filter(t -> t.text().equals(text)).reduce((first, last) -> last)
                .orElseThrow(() -> new AssertionError("Not drawn: " + text + " in " + texts(frame)));
    }

    static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }
}
