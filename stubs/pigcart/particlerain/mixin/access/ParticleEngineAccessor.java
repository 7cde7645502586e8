/*
 * Replacement for the rain mod's ParticleEngineAccessor: clears the engine's particles.
 */
package pigcart.particlerain.mixin.access;

public interface ParticleEngineAccessor {
	void callClearParticles();
}
