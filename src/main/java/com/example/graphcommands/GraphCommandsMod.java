/*
 * Common entry point that logs startup and hands the dispatcher to ServerCommandHandler on each
 * command registration event. The registry access and environment that the callback supplies are
 * ignored.
 */
package com.example.graphcommands;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphCommandsMod implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphCommandsMod.class);

    @Override
    public void onInitialize() {
        LOGGER.info("Graph Waypoints Mod initialized (common/server)!");

        CommandRegistrationCallback.EVENT
                .register((dispatcher, registryAccess,
                        environment) -> ServerCommandHandler.registerServerCommands(dispatcher));
    }
}
