// Stand-in for the loader (Fabric Loader): the side the game runs as.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
