/*
 * Replacement for subtle_effects' ParticleEngineAccessor: gives the engine's group map.
 */
package einstein.subtle_effects.mixin.client.particle;

import java.util.Map;

public interface ParticleEngineAccessor {
	Map getParticles();
}
