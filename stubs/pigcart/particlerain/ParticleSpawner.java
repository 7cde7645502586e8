/*
 * Replacement for the rain mod's ParticleSpawner: its count of the weather particles it spawned.
 */
package pigcart.particlerain;

public final class ParticleSpawner {
	public static int particleCount;

	private ParticleSpawner() {
	}
}
