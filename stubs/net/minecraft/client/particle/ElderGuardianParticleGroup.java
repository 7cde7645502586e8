/*
 * Stand-in for the host game's ElderGuardianParticleGroup: the group of the ELDER_GUARDIANS render type.
 */
package net.minecraft.client.particle;

public class ElderGuardianParticleGroup extends ParticleGroup<Particle> {
	public ElderGuardianParticleGroup(final ParticleEngine engine) {
		super(engine, ParticleRenderType.ELDER_GUARDIANS);
	}
}
