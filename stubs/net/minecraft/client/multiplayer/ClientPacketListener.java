// Stand-in for the game (Minecraft): the client's connection to a server, integrated or remote.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
