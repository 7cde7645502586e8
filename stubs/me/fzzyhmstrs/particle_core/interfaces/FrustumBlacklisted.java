/*
 * Replacement for particle_core's FrustumBlacklisted: a particle that can be flagged as blacklisted.
 */
package me.fzzyhmstrs.particle_core.interfaces;

public interface FrustumBlacklisted {
	void particle_core_setBlacklisted();
}
