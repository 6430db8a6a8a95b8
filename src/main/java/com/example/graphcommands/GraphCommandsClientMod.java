/*
 * Sets up the client side of the waypoint feature: it loads settings, adds a HUD layer before the
 * chat that draws point labels and the compass bar, and registers two end-of-tick listeners. The
 * first keeps the last seen dimension and server id in instance fields and calls
 * ClientCommandHandler.onWorldChange when either differs. The second drains queued key presses to
 * open or close the point manager and to flip the points display. Settings load before any of
 * these hooks are registered.
 */
package com.example.graphcommands;

import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class GraphCommandsClientMod implements ClientModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger(GraphCommandsClientMod.class);

	/**
	 * Null means no world has been seen yet, so the first tick inside a world always counts as a
	 * change.
	 */
	private ResourceKey<Level> lastDimension = null;
	private String lastServerId = null;

	@Override
	public void onInitializeClient() {
		LOGGER.info("Graph Waypoints Mod initialized (client)!");

		// Load settings
		ClientCommandHandler.loadSettings();

		// Labels and the compass bar are drawn before the chat. Each returns at once when its mode
		// is off.
		HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
				Identifier.fromNamespaceAndPath("graphcommands", "points"),
				(drawContext, deltaTracker) -> {
					ClientCommandHandler.renderPoints(drawContext);
					ClientCommandHandler.renderCompassBar(drawContext, deltaTracker.getGameTimeDeltaPartialTick(false));
				});

		// World change detection
		ClientTickEvents.END_CLIENT_TICK.register((Minecraft client) -> {
			// These fields are not reset while out of a world, so rejoining the same dimension on
			// the same server does not count as a change.
			if (client.level == null || client.player == null)
				return;

			ResourceKey<Level> currentDimension = client.level.dimension();
			String currentServerId = ClientCommandHandler.getServerId(client);
            boolean worldChanged = (lastDimension == null)
                    || (!lastDimension.equals(currentDimension))
                    || (!Objects.equals(lastServerId, currentServerId));
            if (worldChanged) {
                // The fields are stored before the callback, so a callback that throws is not
                // retried on every following tick.
                lastDimension = currentDimension;
                lastServerId = currentServerId;
                ClientCommandHandler.onWorldChange(client);
            }
        });

		// Register key bindings and their handlers
		KeyBindings.register();
        ClientTickEvents.END_CLIENT_TICK.register((Minecraft client) -> {
            if (client.player == null)
                return;

            // Open or close the point manager screen
            while (KeyBindings.openPointManagerKey.consumeClick()) {
                // Each queued press toggles once, so two presses in one tick leave the screen as
                // it was.
                if (client.gui.screen() instanceof PointManagerScreen) {
                    client.gui.setScreen(null);
                } else {
                    client.gui.setScreen(new PointManagerScreen());
                }
            }

            // Toggle points
            while (KeyBindings.togglePointsKey.consumeClick()) {
                // The public field is read back after the setter. For example, with points on, one
                // press stores false and shows the points_disabled message in red 0xFF5555.
                ClientCommandHandler.setPointsEnabled(!ClientCommandHandler.pointsEnabled);
                String status = ClientCommandHandler.pointsEnabled ? "enabled" : "disabled";
                Component message = Component
                        .translatable("screen.graphcommands.message.points_" + status)
                        .withStyle(style -> style
                                .withColor(ClientCommandHandler.pointsEnabled ? 0x55FF55 : 0xFF5555));
                client.gui.hud.setOverlayMessage(message, false);
            }
        });
    }
}
