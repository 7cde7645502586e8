/*
 * Stand-in for the host game's ParticleRenderType: a named kind of group, compared by identity.
 */
package net.minecraft.client.particle;

public final class ParticleRenderType {
	public static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS");
	public static final ParticleRenderType ITEM_PICKUP = new ParticleRenderType("ITEM_PICKUP");
	public static final ParticleRenderType ELDER_GUARDIANS = new ParticleRenderType("ELDER_GUARDIANS");
	public static final ParticleRenderType NO_RENDER = new ParticleRenderType("NO_RENDER");
	private final String name;

	public ParticleRenderType(final String name) {
		this.name = name;
	}

	public String name() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
