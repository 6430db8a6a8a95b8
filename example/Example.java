// The start: plays a short session in the game stand-in with the mod loaded by the loader
// stand-in, and prints what the player sees. Run it from a scratch folder (the README's command
// uses target/run), since the mod writes config/graph_waypoints/ there.

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

public class Example {
    public static void main(String[] args) throws IOException {
        // Each run starts with no points and default settings.
        Path config = Path.of("config", "graph_waypoints");
        if (Files.exists(config)) {
            try (Stream<Path> files = Files.walk(config)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        Minecraft game = Minecraft.start();
        game.joinSingleplayer("New World", "Steve", Level.OVERWORLD, 10.5, 64, -2.5);
        game.tick();

        System.out.println("> /c");
        System.out.println("result " + game.sendCommand("/c"));

        System.out.println("> B, then Create point");
        game.pressKey(GLFW.GLFW_KEY_B);
        game.tick();
        click(game, "Create point");
        EditBox name = (EditBox) game.gui.screen().children().stream()
                .filter(widget -> widget instanceof EditBox box && box.getValue().equals("New point")).findFirst().orElseThrow();
        name.setValue("Home");
        printFrame("Screen (X Y Z default to the player's block)", game.frame());
        click(game, "Create");
        printFrame("Screen after Create", game.frame());

        System.out.println("> B, then 20 blocks back, facing the point");
        game.pressKey(GLFW.GLFW_KEY_B);
        game.tick();
        game.movePlayer(10.5, 64, -22.5, 0.0f, 0.0f);
        printFrame("HUD", game.frame());

        System.out.println("> K");
        game.pressKey(GLFW.GLFW_KEY_K);
        game.tick();
        Component actionBar = game.gui.hud.getOverlayMessage();
        System.out.printf("Action bar: %s (colour #%06X)%n", actionBar.getString(), actionBar.getStyle().getColor());
        printFrame("HUD", game.frame());

        System.out.println("Chat:");
        game.gui.hud.getChat().forEach(line -> System.out.println("  " + line.getString()));
    }

    /** Clicks the middle of the visible widget with this label. */
    private static void click(Minecraft game, String label) {
        AbstractWidget widget = game.gui.screen().children().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        game.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Each text once, where its top copy (drawn after any outline) lands. */
    private static void printFrame(String what, GuiGraphicsExtractor frame) {
        Map<String, GuiGraphicsExtractor.Text> shown = new LinkedHashMap<>();
        frame.texts.forEach(text -> shown.put(text.text(), text));
        System.out.println(what + ":");
        shown.values().forEach(text -> System.out.printf("  %-28s at %6.1f %6.1f  #%08X%n", text.text(), text.x(), text.y(), text.color()));
    }
}
