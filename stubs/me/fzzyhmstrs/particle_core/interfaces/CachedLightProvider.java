/*
 * Replacement for particle_core's CachedLightProvider: gives the light cache of the current tick.
 */
package me.fzzyhmstrs.particle_core.interfaces;

import java.util.concurrent.ConcurrentHashMap;

public interface CachedLightProvider {
	ConcurrentHashMap particle_core_getCache();
}
