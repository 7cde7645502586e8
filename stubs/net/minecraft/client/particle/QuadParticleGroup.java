/*
 * Stand-in for the host game's QuadParticleGroup: the default group, for any render type.
 */
package net.minecraft.client.particle;

public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {
	public QuadParticleGroup(final ParticleEngine engine, final ParticleRenderType type) {
		super(engine, type);
	}
}
