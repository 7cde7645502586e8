/*
 * Replacement for the loader API's ParticleEngineAccessor, which gives the render order; the
 * engine carries the merged static accessor itself, so the interface has no members.
 */
package net.fabricmc.fabric.mixin.client.particle;

public interface ParticleEngineAccessor {
}
