/*
 * Stand-in for the host game's Camera, which the engine only hands on to its groups.
 */
package net.minecraft.client;

public class Camera {
}
