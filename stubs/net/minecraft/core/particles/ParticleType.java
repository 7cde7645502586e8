/*
 * Stand-in for the host game's ParticleType: a kind of particle, registered in PARTICLE_TYPE.
 */
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
