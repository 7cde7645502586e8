/*
 * Stand-in for the host game's Frustum, which the engine only stores and hands on.
 */
package net.minecraft.client.renderer.culling;

public class Frustum {
}
