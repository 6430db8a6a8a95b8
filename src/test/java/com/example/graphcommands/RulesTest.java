/*
 * Checks the rules behind the displayed values, one per test: distance text, fading, projection,
 * compass choice, loading of points files and form checks. Each test writes its files, joins, and
 * reads the frame or the manager's widgets.
 */
package com.example.graphcommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The rules the jobs rest on, each on a path of its own. */
class RulesTest extends GameTestBase {
    @Test
    void distanceIsFlooredMetresOrKmOnlyWithShortDistanceAndBracketedOnRequest() throws IOException {
        writePoints("overworld", point("Near", 10, 64, 12, world), point("Far", 10, 64, 1534, world));
        // From z -0.4 both distances carry a fraction the labels drop; 1534 shows as 1.5 km until
        // km and brackets are switched to "(1534 m)".
        game.joinSingleplayer(world, "Steve", Level.OVERWORLD, 10.5, 62.88, -0.4);
        game.tick();
        assertTrue(texts(game.frame()).containsAll(List.of("12 m", "1.5 km")));
        openScreen();
        click("Settings");
        click("On (km)");
        click("Without brackets");
        press(GLFW.GLFW_KEY_B);
        assertTrue(texts(game.frame()).containsAll(List.of("(12 m)", "(1534 m)")));
    }

    @Test
    void fadesDropTooCloseAndTooFarPointsAndDimTheEdges() throws IOException {
        // With far fade 100 and near fade 10, Close beside the player and Beyond at 115 are not
        // drawn, while Near at 5 and Edge at 105 are drawn dimmer.
        writeSettings("farFadeDistance", 100.0);
        writePoints("overworld", point("Close", 10, 64, 0, world), point("Near", 10, 64, 5, world),
                point("Ref", 10, 64, 20, world), point("Edge", 10, 64, 105, world), point("Beyond", 10, 64, 115, world));
        join();
        GuiGraphicsExtractor frame = game.frame();
        assertFalse(texts(frame).contains("Close"));
        assertFalse(texts(frame).contains("Beyond"));
        // Ref's alpha is the unfaded reference; the factors 0.7 and 0.6 demand a clear dimming.
        int full = drawn(frame, "Ref").alpha();
        assertTrue(drawn(frame, "Near").alpha() < full * 0.7, "near fade");
        assertTrue(drawn(frame, "Edge").alpha() < full * 0.6, "far fade");
    }

    @Test
    void projectionDropsPointsBehindAndPutsTheLeftOnTheLeft() throws IOException {
        // Facing +Z, z -20 is behind and +X is to the left, so Left lands left of centre.
        writePoints("overworld", point("Behind", 10, 64, -20, world), point("Left", 20, 64, 20, world));
        join();
        GuiGraphicsExtractor frame = game.frame();
        assertFalse(texts(frame).contains("Behind"));
        assertTrue(drawn(frame, "Left").x() < 300);
    }

    private static List<Float> compassIcons(GuiGraphicsExtractor frame) {
        return frame.texts.stream().filter(text -> text.text().equals("\u2666")).map(GuiGraphicsExtractor.Text::scale).toList();
    }

    @Test
    void compassPicksTheMainPointFadesTheRestOutsideAndHidesUnderABossBar() throws Exception {
        // After the settling frames Main alone gets scale 2.0 and a name, Side is drawn first at
        // 1.5, and Back is absent.
        writeSettings("compassModeEnabled", true);
        writePoints("overworld", point("Main", 10, 64, 20, world), point("Side", 20, 64, 20, world), point("Back", 10, 64, -20, world));
        join();
        game.frame();
        sleep(200);
        GuiGraphicsExtractor frame = game.frame();
        assertEquals(List.of(1.5f, 2.0f), compassIcons(frame));
        assertTrue(texts(frame).contains("Main"));
        assertFalse(texts(frame).contains("Side"));
        // Yaw 180 faces -Z, so Back becomes the only icon, at the main scale.
        game.movePlayer(10.5, 62.88, 0.5, 180, 0);
        game.frame();
        sleep(200);
        frame = game.frame();
        assertEquals(List.of(2.0f), compassIcons(frame));
        assertTrue(texts(frame).contains("Back"));
        // A boss bar hides the whole compass, fills and icons alike.
        game.gui.hud.getBossOverlay().add(new LerpingBossEvent(UUID.randomUUID()));
        game.frame();
        sleep(200);
        frame = game.frame();
        assertTrue(frame.fills.isEmpty());
        assertEquals(List.of(), compassIcons(frame));
    }

    @Test
    void pointsFileKeepsThisServersEntriesFlooredAndAMissingFileKeepsTheList() throws IOException {
        writePoints("overworld", point("Mine", 10.7, 64.2, -3.5, world), point("Theirs", 1, 2, 3, "other"), point("Nobody", 4, 5, 6, null));
        join();
        openScreen();
        // Only this world's entry is listed, and 10.7 64.2 -3.5 floors to 10 64 -4.
        assertEquals(List.of("\u2666 Mine (10, 64, -4)"), rows());
        press(GLFW.GLFW_KEY_B);
        // With the file gone, leaving and re-entering the overworld keeps the list.
        Files.delete(CONFIG.resolve(world + "_overworld.json"));
        game.changeDimension(Level.NETHER);
        game.tick();
        game.changeDimension(Level.OVERWORLD);
        game.tick();
        openScreen();
        assertEquals(List.of("\u2666 Mine (10, 64, -4)"), rows());
    }

    @Test
    void formsNeedNumbersSplitThreeTokensWrapIconsAndDefaultAnEmptyCustomIcon() throws IOException {
        join();
        openScreen();
        click("Create point");
        List<EditBox> fields = fields();
        // Two tokens leave the single fields as they were; three fill them.
        fields.get(1).setValue("1 2");
        assertEquals(List.of("10", "62", "0"), values(fields.subList(2, 5)));
        fields.get(1).setValue("1 2 3");
        assertEquals(List.of("1", "2", "3"), values(fields.subList(2, 5)));
        // A non-number makes Create do nothing: no file, and the form stays open.
        fields.get(2).setValue("one");
        click("Create");
        assertFalse(Files.exists(CONFIG.resolve(world + "_overworld.json")));
        assertTrue(labels().contains("Create"));
        fields.get(2).setValue("1");
        String[] icons = ClientCommandHandler.ICONS;
        // < from the first icon wraps to the last; two > presses wrap to the first, then to
        // ICONS[1].
        click("<");
        assertTrue(labels().contains(icons[icons.length - 1]));
        click(">");
        click(">");
        // Clicking the button showing the chosen icon, then creating with nothing typed, saves the
        // icon as "default".
        click(icons[1]);
        click("Create");
        assertEquals("default", entries(world + "_overworld.json", world).get(0).get("icon").getAsString());
    }
}
