/*
 * Stand-in for the host game's ParticleLimit: the most particles sharing it that may be alive.
 */
package net.minecraft.core.particles;

public final class ParticleLimit {
	private final int limit;

	public ParticleLimit(final int limit) {
		this.limit = limit;
	}

	public int limit() {
		return this.limit;
	}
}
