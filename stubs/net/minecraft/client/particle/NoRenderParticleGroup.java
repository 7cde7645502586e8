/*
 * Stand-in for the host game's NoRenderParticleGroup: the group of the NO_RENDER render type.
 */
package net.minecraft.client.particle;

public class NoRenderParticleGroup extends ParticleGroup<Particle> {
	public NoRenderParticleGroup(final ParticleEngine engine) {
		super(engine, ParticleRenderType.NO_RENDER);
	}
}
