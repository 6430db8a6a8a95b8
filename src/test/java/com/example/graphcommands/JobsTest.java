/*
 * Plays each feature of the mod through the GameTestBase helpers: key presses with ticks, chat
 * commands, clicks on the visible widgets of the open screen, and frames whose texts and fills are
 * inspected. Each test writes any settings or points files before join(), because the assertions
 * depend on what the mod reads on joining. It then checks both what the player sees and what lands
 * in config/graph_waypoints/. freshWorld disconnects and empties that folder before every test,
 * while the game and its key mappings live on for the whole JVM.
 */
package com.example.graphcommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import com.example.graphcommands.mixin.BossBarHudAccessor;
import com.example.graphcommands.mixin.GameRendererAccessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** One test for each thing the mod does, played as a player plays it. */
class JobsTest extends GameTestBase {
    /**
     * Counts mappings with both this name and this default key, so 1 means the binding exists
     * exactly once with the expected key; 0 or 2 fail alike.
     */
    private static long keys(String name, int keyCode) {
        return KeyMapping.ALL.stream().filter(key -> key.getName().equals(name) && key.getKeyCode() == keyCode).count();
    }

    @Test
    void modLoads() throws IOException {
        assertEquals(1, keys("key.graphcommands.open_point_manager", GLFW.GLFW_KEY_B));
        assertEquals(1, keys("key.graphcommands.toggle_points", GLFW.GLFW_KEY_K));
        // The accessor must return the very camera object the renderer exposes, and the boss
        // overlay must implement the accessor interface, which holds only if the mixins reached
        // those classes.
        assertSame(game.gameRenderer.mainCamera(), ((GameRendererAccessor) game.gameRenderer).getCamera());
        assertInstanceOf(BossBarHudAccessor.class, game.gui.hud.getBossOverlay());
        join();
        assertEquals(1, game.sendCommand("/c"));
        // settings.json exists although freshWorld emptied the folder, so the version 9 defaults
        // have been written by this point.
        JsonObject settings = readObject("settings.json");
        assertEquals(9, settings.get("settings_ver").getAsInt());
        assertTrue(settings.get("pointsEnabled").getAsBoolean());
        assertEquals(0.8f, settings.get("textScale").getAsFloat());
    }

    @Test
    void cCommandTellsEveryoneWhereThePlayerStands() {
        join();
        // Feet at 10.5 64 -2.5 lie in block 10 64 -3, since the floor of -2.5 is -3, which is what
        // the chat line reports.
        game.movePlayer(10.5, 64, -2.5, 0, 0);
        MinecraftServer server = game.getServer();
        Hud alex = new Hud();
        // A second player with a HUD of its own shows whether the message reaches every player and
        // not only the sender.
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, "Alex", alex, 0, 70, 0));
        assertEquals(1, game.sendCommand("/c"));
        assertEquals("<Steve [/c]> 10 64 -3", game.gui.hud.getChat().get(0).getString());
        assertEquals("<Steve [/c]> 10 64 -3", alex.getChat().get(0).getString());
        // From the server's own source, /c returns 0 and prints its refusal to the console only;
        // Alex still holding one chat line shows a failed run broadcasts nothing.
        assertEquals(0, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/c"));
        assertEquals("This command is only available to players.", server.console.get(server.console.size() - 1).getString());
        assertEquals(1, alex.getChat().size());
    }

    @Test
    void keyBOpensAndClosesThePointManager() {
        join();
        openScreen();
        assertInstanceOf(PointManagerScreen.class, game.gui.screen());
        assertEquals("Point Manager", game.gui.screen().getTitle().getString());
        // A second B while the manager is open closes it instead of opening another.
        press(GLFW.GLFW_KEY_B);
        assertNull(game.gui.screen());
    }

    @Test
    void keyKTogglesWaypoints() throws IOException {
        join();
        // Each K flips pointsEnabled, shows the new state in red 0xFF5555 or green 0x55FF55 on the
        // action bar, and is already saved when the file is read back.
        press(GLFW.GLFW_KEY_K);
        Component message = game.gui.hud.getOverlayMessage();
        assertEquals("Points disabled", message.getString());
        assertEquals(0xFF5555, message.getStyle().getColor());
        assertFalse(readObject("settings.json").get("pointsEnabled").getAsBoolean());
        press(GLFW.GLFW_KEY_K);
        message = game.gui.hud.getOverlayMessage();
        assertEquals("Points enabled", message.getString());
        assertEquals(0x55FF55, message.getStyle().getColor());
        assertTrue(readObject("settings.json").get("pointsEnabled").getAsBoolean());
    }

    @Test
    void worldChangeReloadsSettingsAndThatServersPoints() throws IOException {
        // File names join server id and dimension, and a singleplayer world's id is its name; the
        // host:25565 server's files use an underscore in place of the colon.
        writePoints("overworld", point("Home", 10, 64, 20, world));
        write("host_25565_overworld.json", "[" + point("Spawn", 10, 64, 20, "host_25565") + "]");
        write("host_25565_the_nether.json", "[" + point("Fortress", 10, 64, 20, "host_25565") + "]");
        join();
        assertTrue(texts(game.frame()).contains("Home"));
        game.joinServer("host:25565", "Steve", Level.OVERWORLD, 10.5, 62.88, 0.5);
        game.tick();
        List<String> shown = texts(game.frame());
        assertTrue(shown.contains("Spawn"));
        assertFalse(shown.contains("Home"));
        // Written after joining, so brackets can only appear if the dimension change reads
        // settings.json again; the bracketed "(20 m)" shows it did.
        writeSettings("bracketsEnabled", true);
        game.changeDimension(Level.NETHER);
        game.tick();
        shown = texts(game.frame());
        assertTrue(shown.contains("Fortress"));
        assertFalse(shown.contains("Spawn"));
        assertTrue(shown.contains("(20 m)"));
    }

    @Test
    void labelsShowIconNameAndDistanceOnTheHud() throws IOException {
        writePoints("overworld", point("Home", 10, 64, 20, world));
        join();
        GuiGraphicsExtractor frame = game.frame();
        // Colour 65280 is 0x00FF00; the alpha byte is masked off so only RGB is compared.
        assertEquals(0x00FF00, drawn(frame, "\u2666").color() & 0xFFFFFF);
        // Home is straight ahead, so its name is centred on x 320: four glyphs of 6 px at
        // textScale 0.8 are 19.2 wide, half is 9.6, and the left edge near 310.4 passes within the
        // tolerance of 1.
        assertEquals(320, drawn(frame, "Home").x() + 4 * 6 * 0.8f / 2, 1);
        assertTrue(drawn(frame, "20 m").y() > drawn(frame, "Home").y());
        // A hidden HUD and the disabled state from K both stop the label from being drawn.
        game.gui.hud.setHidden(true);
        assertFalse(texts(game.frame()).contains("Home"));
        game.gui.hud.setHidden(false);
        press(GLFW.GLFW_KEY_K);
        assertFalse(texts(game.frame()).contains("Home"));
    }

    @Test
    void compassBarShowsTheMainPointsIconNameAndDistance() throws Exception {
        writeSettings("compassModeEnabled", true);
        writePoints("overworld", point("Home", 10, 64, 20, world));
        join();
        // Two frames 200 ms apart, longer than the default compassAnimationDuration of 150, let
        // the second frame show the compass after its animation.
        game.frame();
        sleep(200);
        GuiGraphicsExtractor frame = game.frame();
        // The bar is the fill 230 wide; from x 205 it spans to 435, centred on 320, ten pixels
        // below the top.
        GuiGraphicsExtractor.Fill bar = frame.fills.stream().filter(fill -> fill.x2() - fill.x1() == 230).findFirst().orElseThrow();
        assertEquals(205, bar.x1());
        assertEquals(10, bar.y1());
        assertEquals(2.0f, drawn(frame, "\u2666").scale(), 1e-4);
        assertTrue(texts(frame).containsAll(List.of("Home", "20 m")));
        // No floating label: everything drawn sits at the top, by the bar.
        assertTrue(frame.texts.stream().allMatch(text -> text.y() < 40));
        // Hiding the HUD or disabling points removes every fill, so the bar is gone too.
        game.gui.hud.setHidden(true);
        assertTrue(game.frame().fills.isEmpty());
        game.gui.hud.setHidden(false);
        press(GLFW.GLFW_KEY_K);
        assertTrue(game.frame().fills.isEmpty());
    }

    @Test
    void dimensionTabsAndPagesListThisServersPoints() throws IOException {
        // Ten points are more than the 8 rows a page holds, so page 1 lists P0 to P7 and page 2
        // the last two.
        String[] overworld = new String[10];
        for (int i = 0; i < overworld.length; i++) {
            overworld[i] = point("P" + i, i, 64, 20, world);
        }
        writePoints("overworld", overworld);
        writePoints("the_nether", point("Fortress", 1, 70, 2, world));
        join();
        openScreen();
        // The current dimension's tab is inactive, and Previous and Next are active only where a
        // page exists in that direction.
        assertFalse(widget("Overworld").active);
        assertEquals(8, rows().size());
        assertEquals("\u2666 P0 (0, 64, 20)", rows().get(0));
        assertTrue(texts(game.frame()).contains(" 1/2"));
        assertFalse(widget("Previous").active);
        assertTrue(widget("Next").active);
        click("Next");
        assertEquals(List.of("\u2666 P8 (8, 64, 20)", "\u2666 P9 (9, 64, 20)"), rows());
        assertTrue(texts(game.frame()).contains(" 2/2"));
        assertTrue(widget("Previous").active);
        assertFalse(widget("Next").active);
        click("Nether");
        assertEquals(List.of("\u2666 Fortress (1, 70, 2)"), rows());
        assertTrue(texts(game.frame()).contains(" 1/1"));
        assertFalse(widget("Nether").active);
    }

    @Test
    void createPointFromTheForm() throws IOException {
        join();
        openScreen();
        click("Create point");
        List<EditBox> fields = fields();
        // The form starts from the player's block: feet at 10.5 62.88 0.5 floor to 10 62 0, in the
        // combined field and in the X, Y and Z fields.
        assertEquals(List.of("New point", "10 62 0", "10", "62", "0"), values(fields));
        fields.get(0).setValue("Mine");
        // Only the combined field is set; the saved 100 70 -5 shows it sets the coordinates.
        fields.get(1).setValue("100 70 -5");
        List<AbstractSliderButton> sliders = sliders();
        // The three sliders at mid track give transparency 0.5 and a colour of hue 0.5, full
        // saturation and brightness 0.5.
        drag(sliders.get(0), 0.5);
        drag(sliders.get(1), 0.5);
        drag(sliders.get(2), 0.5);
        // > moves the icon from ICONS[0] to ICONS[1], and the row label then begins with that
        // icon.
        click(">");
        click("Create");
        // entries() filters by server id, since the file can carry points kept from an earlier
        // world.
        List<JsonObject> entries = entries(world + "_overworld.json", world);
        assertEquals(1, entries.size());
        JsonObject saved = entries.get(0);
        assertEquals("Mine", saved.get("name").getAsString());
        assertEquals(List.of(100, 70, -5), List.of(saved.get("x").getAsInt(), saved.get("y").getAsInt(), saved.get("z").getAsInt()));
        assertEquals(0.5f, saved.get("transparency").getAsFloat());
        assertEquals(ClientCommandHandler.ICONS[1], saved.get("icon").getAsString());
        assertEquals(Color.HSBtoRGB(0.5f, 1.0f, 0.5f) & 0xFFFFFF, saved.get("color").getAsInt());
        assertEquals(List.of(ClientCommandHandler.ICONS[1] + " Mine (100, 70, -5)"), labels().stream().filter(l -> l.contains("Mine")).toList());
    }

    @Test
    void editPointReplacesItInTheListAndFile() throws IOException {
        // Home is a saturated red, whose hue is 0.
        writePoints("overworld", point("Home", 10, 64, 20, world).replace("65280", "16711680"), point("Mine", 1, 2, 3, world));
        join();
        openScreen();
        // Clicking a row opens the edit form filled from that point.
        click("\u2666 Home (10, 64, 20)");
        List<EditBox> fields = fields();
        assertEquals(List.of("Home", "10 64 20", "10", "64", "20"), values(fields));
        fields.get(0).setValue("Base");
        fields.get(4).setValue("30");
        // Base stays first in both list and file, the file keeps two entries, and red 0xFF0000
        // survives the trip through the form.
        click("Save changes");
        assertEquals(List.of("\u2666 Base (10, 64, 30)", "\u2666 Mine (1, 2, 3)"), rows());
        JsonArray saved = readArray(world + "_overworld.json");
        assertEquals(2, saved.size());
        assertEquals("Base", saved.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(30, saved.get(0).getAsJsonObject().get("z").getAsInt());
        assertEquals(0xFF0000, saved.get(0).getAsJsonObject().get("color").getAsInt());
    }

    @Test
    void hideAndShowOnePoint() throws IOException {
        writePoints("overworld", point("Home", 10, 64, 20, world));
        join();
        openScreen();
        // Clicking █ hides the point, saves visible false at once and turns the button into ☐; the
        // closed manager then draws no Home.
        click("\u2588");
        assertFalse(readArray(world + "_overworld.json").get(0).getAsJsonObject().get("visible").getAsBoolean());
        press(GLFW.GLFW_KEY_B);
        assertFalse(texts(game.frame()).contains("Home"));
        openScreen();
        click("\u2610");
        assertTrue(readArray(world + "_overworld.json").get(0).getAsJsonObject().get("visible").getAsBoolean());
        assertTrue(labels().contains("\u2588"));
    }

    @Test
    void deleteOnePointThenAll() throws IOException {
        writePoints("overworld", point("Home", 10, 64, 20, world), point("Mine", 1, 2, 3, world));
        join();
        openScreen();
        // The first Delete belongs to the first row, Home, and each delete rewrites the file.
        click("Delete");
        assertEquals(List.of("\u2666 Mine (1, 2, 3)"), rows());
        assertEquals(1, readArray(world + "_overworld.json").size());
        click("Delete all");
        assertEquals(List.of(), rows());
        assertEquals(0, readArray(world + "_overworld.json").size());
        assertEquals("All points in this dimension were deleted", game.gui.hud.getChat().get(0).getString());
    }

    @Test
    void shareCoordinatesCopiesThePlayersBlock() throws Exception {
        join();
        openScreen();
        click("Share coordinates");
        // The clipboard gets the player's block, not the exact position.
        assertEquals("10 62 0", game.keyboardHandler.getClipboard());
        assertTrue(labels().contains("Coordinates copied"));
        // After 3.1 s and one more frame the button reads Share coordinates again.
        sleep(3100);
        game.frame();
        assertTrue(labels().contains("Share coordinates"));
    }

    @Test
    void settingsButtonsFlipRelabelAndSave() throws IOException {
        join();
        openScreen();
        click("Settings");
        // Each row gives the label to click, the label it must show next, the settings key and the
        // saved value as text.
        String[][] flips = {
                {"Hide points", "Show points", "pointsEnabled", "false"},
                {"Without brackets", "With brackets", "bracketsEnabled", "true"},
                {"On (km)", "Off (m only)", "shortDistanceEnabled", "false"},
                {"Subpixel", "Precise", "preciseRenderingEnabled", "true"},
                {"Off", "On", "compassModeEnabled", "true"}};
        for (String[] flip : flips) {
            click(flip[0]);
            assertTrue(labels().contains(flip[1]), flip[1]);
            // getAsString renders the saved boolean as "true" or "false" for the comparison.
            assertEquals(flip[3], readObject("settings.json").get(flip[2]).getAsString(), flip[2]);
        }
    }

    @Test
    void compassSettingsSliders() throws IOException {
        join();
        openScreen();
        click("Settings");
        click("Compass settings");
        List<AbstractSliderButton> sliders = sliders();
        // Defaults read 150, 50%, 90% and 3; dragged to the ends they read 500, 100%, 50% and 5,
        // so points transparency bottoms out at 50%.
        assertEquals(List.of("150", "50%", "90%", "3"), messages(sliders));
        drag(sliders.get(0), 1);
        drag(sliders.get(1), 1);
        drag(sliders.get(2), 0);
        drag(sliders.get(3), 1);
        assertEquals(List.of("500", "100%", "50%", "5"), messages(sliders));
        JsonObject saved = readObject("settings.json");
        assertEquals(500, saved.get("compassAnimationDuration").getAsFloat());
        assertEquals(1.0f, saved.get("compassBarTransparency").getAsFloat());
        assertEquals(0.5f, saved.get("compassPointsTransparency").getAsFloat());
        assertEquals(5.0f, saved.get("compassBarHeight").getAsFloat());
        // Back leads to the settings page, where Compass settings shows again.
        click("Back");
        assertTrue(labels().contains("Compass settings"));
    }

    @Test
    void pointSettingsSliders() throws IOException {
        join();
        openScreen();
        click("Settings");
        click("Point settings");
        List<AbstractSliderButton> sliders = sliders();
        // Far fade 0 shows as Disabled; the rest are global transparency, text scale, icon scale
        // and near fade.
        assertEquals(List.of("100%", "80%", "66%", "Disabled", "10 blocks"), messages(sliders));
        sliders.forEach(slider -> drag(slider, 0.5));
        assertEquals(List.of("50%", "75%", "75%", "500 blocks", "9 blocks"), messages(sliders));
        JsonObject saved = readObject("settings.json");
        assertEquals(0.5f, saved.get("globalTransparency").getAsFloat());
        assertEquals(0.75f, saved.get("textScale").getAsFloat());
        assertEquals(0.75f, saved.get("iconScale").getAsFloat());
        assertEquals(500, saved.get("farFadeDistance").getAsFloat());
        assertEquals(9, saved.get("nearFadeDistance").getAsFloat());
        click("Back");
        assertTrue(labels().contains("Point settings"));
    }

    @Test
    void outlineSettings() throws IOException {
        join();
        openScreen();
        click("Settings");
        click("Outline settings");
        // On turns to Off and High to Low, saving textOutlineEnabled and highQualityOutlineEnabled
        // as false.
        click("On");
        click("High");
        assertTrue(labels().containsAll(List.of("Off", "Low")));
        AbstractSliderButton transparency = sliders().get(0);
        assertEquals("55%", transparency.getMessage().getString());
        // Mid track moves outline transparency from the 55% default to 50%.
        drag(transparency, 0.5);
        assertEquals("50%", transparency.getMessage().getString());
        JsonObject saved = readObject("settings.json");
        assertFalse(saved.get("textOutlineEnabled").getAsBoolean());
        assertFalse(saved.get("highQualityOutlineEnabled").getAsBoolean());
        assertEquals(0.5f, saved.get("outlineTransparency").getAsFloat());
        click("Back");
        assertTrue(labels().contains("Outline settings"));
    }

    /**
     * Closes the manager first if open, since B toggles and would shut it, then reopens it and
     * walks to Point settings so the sliders reflect the rewritten settings.json.
     */
    private static List<String> pointSettings() {
        if (game.gui.screen() != null) {
            press(GLFW.GLFW_KEY_B);
        }
        openScreen();
        click("Settings");
        click("Point settings");
        return messages(sliders());
    }

    @Test
    void settingsFileVersionsAndBrokenFiles() throws IOException {
        // Version 9 goes through the record, clamped.
        writeSettings("textScale", 3.0, "nearFadeDistance", 100.0);
        join();
        // textScale 3.0 is held to 100% and nearFadeDistance 100 to 50 blocks; untouched keys keep
        // their defaults.
        assertEquals(List.of("100%", "100%", "66%", "Disabled", "50 blocks"), pointSettings());
        // Without settings_ver: key by key, unclamped, then rewritten as version 9.
        write("settings.json", "{\"textScale\": 3.0, \"bracketsEnabled\": true}");
        // With no settings_ver, textScale 3.0 is taken as is (300%), and the file returns as
        // version 9 with absent keys at default, such as pointsEnabled true.
        assertEquals("300%", pointSettings().get(1));
        JsonObject saved = readObject("settings.json");
        assertEquals(9, saved.get("settings_ver").getAsInt());
        assertEquals(3.0f, saved.get("textScale").getAsFloat());
        assertTrue(saved.get("bracketsEnabled").getAsBoolean());
        assertTrue(saved.get("pointsEnabled").getAsBoolean());
        // Broken JSON: the defaults, written back.
        write("settings.json", "{broken");
        // Unparsable JSON gives the default sliders and a rewritten file with textScale 0.8.
        assertEquals(List.of("100%", "80%", "66%", "Disabled", "10 blocks"), pointSettings());
        assertEquals(0.8f, readObject("settings.json").get("textScale").getAsFloat());
    }

    @Test
    void pointsFilesPerServerAndDimension() throws IOException {
        join();
        openScreen();
        click("Create point");
        click("Create");
        assertEquals(1, entries(world + "_overworld.json", world).size());
        // After the Nether tab, the next point goes to the_nether file.
        click("Nether");
        click("Create point");
        click("Create");
        assertEquals(1, entries(world + "_the_nether.json", world).size());
        // Another world, in its own folder though its name may be the same, lists none of these
        // points.
        game.joinSingleplayer(world + " (1)", "Steve", Level.OVERWORLD, 10.5, 62.88, 0.5);
        game.tick();
        openScreen();
        assertEquals(List.of(), rows());
        click("Create point");
        click("Create");
        assertEquals(1, entries(world + " (1)_overworld.json", world + " (1)").size());
        assertEquals(1, entries(world + "_overworld.json", world).size());
        // An address with a port gives a file and server id of host and port joined by an
        // underscore.
        game.joinServer("play.example.net:25566", "Steve", Level.OVERWORLD, 10.5, 62.88, 0.5);
        game.tick();
        openScreen();
        click("Create point");
        click("Create");
        assertEquals(1, entries("play.example.net_25566_overworld.json", "play.example.net_25566").size());
    }
}
