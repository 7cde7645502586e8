/*
 * Replacement for the loader API's ParticleGroupRegistryImpl: a group factory per render type.
 */
package net.fabricmc.fabric.impl.client.particle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

public final class ParticleGroupRegistryImpl {
	public static final ParticleGroupRegistryImpl INSTANCE = new ParticleGroupRegistryImpl();
	private final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> factories = new ConcurrentHashMap<>();

	public void register(final ParticleRenderType renderType, final Function<ParticleEngine, ParticleGroup<?>> factory) {
		this.factories.put(renderType, factory);
	}

	public Function<ParticleEngine, ParticleGroup<?>> getFactory(final ParticleRenderType renderType) {
		return this.factories.get(renderType);
	}
}
