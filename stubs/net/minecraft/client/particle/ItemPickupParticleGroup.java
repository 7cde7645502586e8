/*
 * Stand-in for the host game's ItemPickupParticleGroup: the group of the ITEM_PICKUP render type.
 */
package net.minecraft.client.particle;

public class ItemPickupParticleGroup extends ParticleGroup<Particle> {
	public ItemPickupParticleGroup(final ParticleEngine engine) {
		super(engine, ParticleRenderType.ITEM_PICKUP);
	}
}
