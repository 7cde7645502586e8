/*
 * Replacement for subtle_effects' ParticleAccessor: marks a particle as ignoring culling.
 */
package einstein.subtle_effects.util;

public interface ParticleAccessor {
	void subtleEffects$ignoresCulling();
}
