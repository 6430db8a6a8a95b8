// Stand-in for the game (Minecraft): the client. It starts once and has the loader start the
// mods, joins worlds (with an integrated or a remote server), and does what a player does:
// ticks, key presses, clicks, typed commands, moves, and one frame of the HUD and screen at a time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.LoaderAgent;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(640, 360);
    private ClientPacketListener connection;
    private ServerData currentServer;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private long lastTickTime = System.currentTimeMillis();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the game once; as it starts, the loader starts the mods. */
    public static synchronized Minecraft start() {
        if (instance == null) {
            instance = new Minecraft();
            LoaderAgent.startMods();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean hasSingleplayerServer() {
        return server != null && currentServer == null;
    }

    public MinecraftServer getSingleplayerServer() {
        return hasSingleplayerServer() ? server : null;
    }

    /** The server this client plays on, integrated or remote. */
    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Opens the singleplayer world in the given folder under saves/: an integrated server starts
     * and the player joins it.
     */
    public void joinSingleplayer(String levelId, String playerName, ResourceKey<Level> dimension, double x, double y, double z) {
        join(new MinecraftServer(levelId, false), null, playerName, dimension, x, y, z);
    }

    /** Joins a multiplayer server at the given address. */
    public void joinServer(String ip, String playerName, ResourceKey<Level> dimension, double x, double y, double z) {
        join(new MinecraftServer("world", true), new ServerData("Minecraft Server", ip), playerName, dimension, x, y, z);
    }

    private void join(MinecraftServer server, ServerData serverData, String playerName, ResourceKey<Level> dimension, double x, double y, double z) {
        disconnect();
        this.server = server;
        currentServer = serverData;
        connection = new ClientPacketListener();
        level = new ClientLevel(dimension);
        player = new LocalPlayer(playerName);
        serverPlayer = new ServerPlayer(server, playerName, gui.hud, x, y, z);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        movePlayer(x, y, z, 0.0f, 0.0f);
    }

    /** Leaves the world: the screen closes, and chat, action bar and boss bars are cleared. */
    public void disconnect() {
        gui.setScreen(null);
        gui.hud.getChat().clear();
        gui.hud.setOverlayMessage(null, false);
        gui.hud.getBossOverlay().reset();
        level = null;
        player = null;
        connection = null;
        currentServer = null;
        server = null;
        serverPlayer = null;
    }

    public void changeDimension(ResourceKey<Level> dimension) {
        level = new ClientLevel(dimension);
    }

    /** The player moves and turns; the server learns the new position. */
    public void movePlayer(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        serverPlayer.setPos(x, y, z);
    }

    /** A command typed in chat, run by the server as this player. */
    public int sendCommand(String command) {
        return server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    public void pressKey(int keyCode) {
        KeyMapping.click(keyCode);
    }

    /** A click at a point of the open screen. */
    public boolean click(double mouseX, double mouseY) {
        return gui.screen() != null && gui.screen().mouseClicked(mouseX, mouseY);
    }

    public void tick() {
        lastTickTime = System.currentTimeMillis();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame: the camera follows the player's eyes, then the HUD, then the open screen. */
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (player != null) {
            gameRenderer.mainCamera().setup(new Vec3(player.getX(), player.getY() + 1.62, player.getZ()),
                    player.getYRot(), player.getXRot(), (float) window.getGuiScaledWidth() / window.getGuiScaledHeight());
        }
        DeltaTracker deltaTracker = ignoreFrozenGame -> Math.min(1.0f, (System.currentTimeMillis() - lastTickTime) / 50.0f);
        if (level != null) {
            gui.hud.extractRenderState(graphics, deltaTracker);
        }
        Screen screen = gui.screen();
        if (screen != null) {
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            screen.extractBackground(graphics, -1, -1, partialTick);
            screen.extractRenderState(graphics, -1, -1, partialTick);
        }
        return graphics;
    }
}
