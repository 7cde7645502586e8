/*
 * Replacement for particle_core's config: asynchronous ticking, the per-sheet maximum, the
 * disable-all switch, a spawn chance and a frustum blacklist per type, and the particle view
 * distance, with the logger the mod reports through.
 */
package me.fzzyhmstrs.particle_core;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.particles.ParticleType;

public final class PcConfig {
	public static final PcConfig INSTANCE = new PcConfig();
	private final Impl impl = new Impl();
	private final Logger logger = new Logger();

	public Impl getImpl() {
		return this.impl;
	}

	public Logger getLogger() {
		return this.logger;
	}

	public static final class Impl {
		private final Validated<Boolean> asynchronousTicking = new Validated<>(false);
		private final Validated<Boolean> disableParticles = new Validated<>(false);
		private final Validated<Integer> maxParticlesPerSheet = new Validated<>(16384);
		private final Validated<Integer> particleViewDistance = new Validated<>(64);
		/** Chance from 0 to 1 that a particle of the type spawns; a type not listed always spawns. */
		public final Map<ParticleType<?>, Float> spawnChances = new ConcurrentHashMap<>();
		public final Set<ParticleType<?>> blacklistedParticles = ConcurrentHashMap.newKeySet();
		private volatile double particleViewDistanceSq;

		public Validated<Boolean> getAsynchronousTicking() {
			return this.asynchronousTicking;
		}

		public Validated<Boolean> getDisableParticles() {
			return this.disableParticles;
		}

		public Validated<Integer> getMaxParticlesPerSheet() {
			return this.maxParticlesPerSheet;
		}

		public Validated<Integer> getParticleViewDistance() {
			return this.particleViewDistance;
		}

		public boolean shouldSpawnParticle(final ParticleType<?> type) {
			return ThreadLocalRandom.current().nextFloat() < this.spawnChances.getOrDefault(type, 1.0F);
		}

		public boolean shouldBlacklistParticle(final ParticleType<?> type) {
			return this.blacklistedParticles.contains(type);
		}

		public void setupParticleViewDistance() {
			double distance = this.particleViewDistance.get();
			this.particleViewDistanceSq = distance * distance;
		}

		public double getParticleViewDistanceSq() {
			return this.particleViewDistanceSq;
		}
	}

	public static final class Validated<T> {
		private volatile T value;

		Validated(final T value) {
			this.value = value;
		}

		public T get() {
			return this.value;
		}

		/**
		 * Stores any value unchecked here, whereas the real config values validate input before
		 * setting it.
		 */
		public void validateAndSet(final T value) {
			this.value = value;
		}
	}

	public static final class Logger {
		public void error(final String message) {
			System.err.println("[particle_core] " + message);
		}

		public void error(final String message, final Throwable t) {
			this.error(message + ": " + t);
		}
	}
}
