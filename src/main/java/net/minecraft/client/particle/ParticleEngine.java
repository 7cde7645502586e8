/*
 * Manages client particles from creation through per-tick updates to render-state extraction.
 * createParticle runs each request through hooks that can refuse it, builds the particle with the
 * provider registered for its type, and passes it to add(). add() places it in a pending queue and
 * enforces per-limit counts. tick() updates every group, optionally spreading large groups across
 * threads, ticks the emitters, and then moves the queued particles into groups keyed by render
 * type, creating each group on first use. extract() reads groups in RENDER_ORDER. Other state
 * shared across calls includes a light cache reset every tick, a static frustum, and a static lock
 * plus a set of particle classes that must tick on one thread.
 */
package net.minecraft.client.particle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.leclowndu93150.particular.particles.splashes.WaterSplashParticle;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperationRuntime;

import einstein.subtle_effects.data.BCWPPackManager;
import einstein.subtle_effects.init.ModConfigs;
import einstein.subtle_effects.util.ParticleAccessor;
import einstein.subtle_effects.util.Util;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod;
import me.fzzyhmstrs.particle_core.PcConfig;
import me.fzzyhmstrs.particle_core.SynchronizedIdentityHashMap;
import me.fzzyhmstrs.particle_core.interfaces.CachedLightProvider;
import me.fzzyhmstrs.particle_core.interfaces.FrustumBlacklisted;
import me.fzzyhmstrs.particle_core.interfaces.FrustumProvider;
import me.fzzyhmstrs.particle_core.interfaces.ParticleCreator;
import me.fzzyhmstrs.particle_core.interfaces.TickResult;
import me.fzzyhmstrs.particle_core.mixins.ParticleGroupAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.impl.client.particle.ParticleGroupRegistryImpl;
import net.fabricmc.fabric.mixin.client.particle.ParticleEngineAccessor;
import net.minecraft.ReportedException;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.Profiler;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

import pigcart.particlerain.ParticleSpawner;

/**
 * Besides managing particles, this class implements several accessor interfaces; the methods near
 * the end return the live static list and the live group map rather than copies, so callers that
 * change them change the engine's own state.
 */
@Debug(
	export = true
)
@Environment(EnvType.CLIENT)
public class ParticleEngine implements ParticleEngineAccessor, CachedLightProvider, ParticleCreator, FrustumProvider, pigcart.particlerain.mixin.access.ParticleEngineAccessor, einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor {
	/**
	 * extract() visits only the types listed here, so a group whose type is missing is ticked but
	 * never rendered. The static initializer replaces this immutable List.of with an ArrayList,
	 * and a static setter can swap it out entirely.
	 */
	@Final
	public static List<ParticleRenderType> RENDER_ORDER = List.of(ParticleRenderType.SINGLE_QUADS, ParticleRenderType.ITEM_PICKUP, ParticleRenderType.ELDER_GUARDIANS);
	protected ClientLevel level;
	@Final
	private final Map<ParticleRenderType, ParticleGroup<?>> particles;
	/**
	 * Each emitter is ticked once per tick() and dropped once it reports not alive; setLevel and
	 * clearParticles also discard all of them.
	 */
	private final Queue<TrackingEmitter> trackingEmitters;
	/**
	 * add() feeds this queue and tick() drains it only after the groups have ticked, so a new
	 * particle is first updated on the following tick.
	 */
	private final Queue<Particle> particlesToAdd;
	/**
	 * Live count per limit: add() raises it, finalizeParticles lowers it for dead particles, and
	 * clearParticles empties it; getInt gives 0 for a limit not yet seen.
	 */
	private final Object2IntOpenHashMap<ParticleLimit> trackedParticleCounts;
	public final ParticleResources resourceManager;
	private final RandomSource random;
	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private volatile ConcurrentHashMap cachedLightMap = new ConcurrentHashMap(64, 0.75F);
	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private static Frustum cachedFrustum;
	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineTypeMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private final TagKey tag = TagKey.create(Registries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("particle_core", "excluded_particles"));

	public ParticleEngine(final ClientLevel level, final ParticleResources resourceManager) {
		// The map comes from a wrapped operation: a bridge creates a plain identity map, and the
		// wrapper places it inside a synchronized map.
		this.particles = this.wrapOperation$ffk000$particle_core$setupSynchronizedParticleMap(ParticleEngine::mixinextras$bridge$newIdentityHashMap$49);
		this.trackingEmitters = Queues.newArrayDeque();
		this.particlesToAdd = Queues.newArrayDeque();
		this.trackedParticleCounts = new Object2IntOpenHashMap();
		this.random = RandomSource.create();
		this.level = level;
		this.resourceManager = resourceManager;
	}

	public void createTrackingEmitter(final Entity entity, final ParticleOptions particle) {
		this.trackingEmitters.add(new TrackingEmitter(this.level, entity, particle));
	}

	public void createTrackingEmitter(final Entity entity, final ParticleOptions particle, final int lifeTime) {
		this.trackingEmitters.add(new TrackingEmitter(this.level, entity, particle, lifeTime));
	}

	/**
	 * Two veto hooks run first; either can end the call with null. Otherwise the particle is
	 * built, recoloured, queued and flagged for the frustum blacklist. Null comes back when a hook
	 * refuses or when no provider exists.
	 */
	public @Nullable Particle createParticle(final ParticleOptions options, final double x, final double y, final double z, final double xa, final double ya, final double za) {
		// Setting a return value on a cancellable callback also cancels it, which is what
		// isCancelled() detects; the value a veto hook stores is null, so no particle is built.
		CallbackInfoReturnable<Particle> addCallback = new CallbackInfoReturnable("createParticle", true);
		this.handler$enl000$not_enough_vulkan$addParticle(options, x, y, z, xa, ya, za, addCallback);
		if (addCallback.isCancelled()) {
			return addCallback.getReturnValue();
		} else {
			CallbackInfoReturnable<Particle> excludeCallback = new CallbackInfoReturnable("createParticle", true);
			this.handler$ffo000$particle_core$excludeAndChanceParticles(options, x, y, z, xa, ya, za, excludeCallback);
			if (excludeCallback.isCancelled()) {
				return excludeCallback.getReturnValue();
			} else {
				// makeParticle gives null for a type with no registered provider, which leads to
				// the else branch.
				Particle particle = this.makeParticle(options, x, y, z, xa, ya, za);
				if (particle != null) {
					// Colour and culling changes are applied before add(), so the particle is
					// already modified when it enters the queue.
					this.handler$gop000$subtle_effects$modifyColor(options, x, y, z, xa, ya, za, null, particle);
					this.add(particle);
					// This callback cannot be cancelled; it only carries the new particle to the
					// blacklist hook, and the particle is returned whatever the hook does.
					CallbackInfoReturnable<Particle> blacklistCallback = new CallbackInfoReturnable("createParticle", false, particle);
					this.handler$ffm000$particle_core$setupBlacklistForParticle(options, x, y, z, xa, ya, za, blacklistCallback);
					return particle;
				} else {
					// The hook still runs with a null return value, and it acts only on a non-null
					// particle, so this path changes nothing.
					CallbackInfoReturnable<Particle> nullBlacklistCallback = new CallbackInfoReturnable("createParticle", false, null);
					this.handler$ffm000$particle_core$setupBlacklistForParticle(options, x, y, z, xa, ya, za, nullBlacklistCallback);
					return null;
				}
			}
		}
	}

	private <T extends ParticleOptions> @Nullable Particle makeParticle(final T options, final double x, final double y, final double z, final double xa, final double ya, final double za) {
		// Providers are looked up by the type's numeric registry id; a missing entry gives null.
		ParticleProvider<T> provider = (ParticleProvider)this.resourceManager.getProviders().get(BuiltInRegistries.PARTICLE_TYPE.getId(options.getType()));
		if (provider == null) {
			return null;
		} else {
			return provider.createParticle(options, this.level, x, y, z, xa, ya, za, this.random);
		}
	}

	/**
	 * A particle with a limit is admitted only while its count is below that limit; otherwise it
	 * is dropped without a trace. For example, with limit 10 and 9 counted, it is queued and the
	 * count becomes 10; the next one is dropped. Particles without a limit are always queued.
	 */
	public void add(final Particle p) {
		Optional<ParticleLimit> limit = p.getParticleLimit();
		if (limit.isPresent()) {
			if (this.hasSpaceInParticleLimit(limit.get())) {
				// Queue insertion goes through a wrapper that holds the static lock around the
				// bridged add.
				this.wrapOperation$ffk000$particle_core$synchronizeParticleAdds(this.particlesToAdd, p, ParticleEngine::mixinextras$bridge$add$50);
				this.updateCount(limit.get(), 1);
			}
		} else {
			this.wrapOperation$ffk000$particle_core$synchronizeParticleAdds(this.particlesToAdd, p, ParticleEngine::mixinextras$bridge$add$51);
		}

	}

	public void tick() {
		// The light cache is reset before anything ticks, so lookups made during this tick fill a
		// fresh map.
		this.handler$ffl000$particle_core$clearCache(null);
		// Unless asynchronous ticking is turned on in config, this is a plain forEach that opens a
		// profiler section named after each type and ticks that group.
		this.wrapOperation$ffk000$particle_core$asyncParticleTicking(this.particles, (BiConsumer<ParticleRenderType, ParticleGroup<?>>)(type, group) -> {
			Profiler.get().push(type.name());
			group.tickParticles();
			Profiler.get().pop();
		}, ParticleEngine::mixinextras$bridge$forEach$52);
		if (!this.trackingEmitters.isEmpty()) {
			// Dead emitters are collected during the loop and removed afterwards, so the deque is
			// not changed while it is being iterated.
			List<TrackingEmitter> removed = Lists.newArrayList();

			for(TrackingEmitter emitter : this.trackingEmitters) {
				emitter.tick();
				if (!emitter.isAlive()) {
					removed.add(emitter);
				}
			}

			this.trackingEmitters.removeAll(removed);
		}

		if (!this.particlesToAdd.isEmpty()) {
			Particle particle;
			// Polls until the queue is empty; computeIfAbsent creates a group for the particle's
			// render type the first time one arrives.
			while((particle = this.particlesToAdd.poll()) != null) {
				((ParticleGroup)this.particles.computeIfAbsent(particle.getGroup(), this::createParticleGroup)).add(particle);
			}
		}

	}

	/**
	 * Chooses a group in this order: the splash hook, the three built-in types, a registered
	 * factory, and finally a default quad group.
	 */
	private ParticleGroup<?> createParticleGroup(final ParticleRenderType type) {
		CallbackInfoReturnable<ParticleGroup<?>> groupCallback = new CallbackInfoReturnable("createParticleGroup", true);
		// This hook runs before the built-in checks, so it can claim its own render type.
		this.handler$fhp000$particular$onCreateParticleGroup(type, groupCallback);
		if (groupCallback.isCancelled()) {
			return groupCallback.getReturnValue();
		} else if (type == ParticleRenderType.ITEM_PICKUP) {
			return new ItemPickupParticleGroup(this);
		} else if (type == ParticleRenderType.ELDER_GUARDIANS) {
			return new ElderGuardianParticleGroup(this);
		} else if (type == ParticleRenderType.NO_RENDER) {
			return new NoRenderParticleGroup(this);
		} else {
			CallbackInfoReturnable<ParticleGroup<?>> factoryCallback = new CallbackInfoReturnable("createParticleGroup", true);
			// Only types that are not built in reach the registry lookup, so a registered factory
			// cannot replace the ITEM_PICKUP, ELDER_GUARDIANS or NO_RENDER groups.
			this.handler$clp000$fabric_particles_v1$createParticleGroup(type, factoryCallback);
			if (factoryCallback.isCancelled()) {
				return factoryCallback.getReturnValue();
			} else {
				return new QuadParticleGroup(this, type);
			}
		}
	}

	protected void updateCount(final ParticleLimit limit, final int change) {
		// addTo adds the change to the current value, starting from 0 when the limit is absent, so
		// a negative change can take a count below zero.
		this.trackedParticleCounts.addTo(limit, change);
	}

	public void extract(final ParticlesRenderState particlesRenderState, final Frustum frustum, final Camera camera, final float partialTickTime) {
		// The view-distance setting is refreshed every frame before any group is extracted.
		this.handler$ffn000$particle_core$setupViewDistance(particlesRenderState, frustum, camera, partialTickTime, null);
		CallbackInfo renderCallback = new CallbackInfo("extract", true);
		this.handler$zdk000$badoptimizations$onRender(renderCallback);
		if (renderCallback.isCancelled()) {
			return;
		}
		Iterator<ParticleRenderType> renderTypes = RENDER_ORDER.iterator();

		while(renderTypes.hasNext()) {
			ParticleRenderType renderType = renderTypes.next();
			ParticleGroup<?> particles = this.particles.get(renderType);
			// Types with no group or an empty group add nothing to the render state.
			if (particles != null && !particles.isEmpty()) {
				particlesRenderState.add(particles.extractRenderState(frustum, camera, partialTickTime));
			}
		}

	}

	/**
	 * Switching level, including to null, throws away all particles, queued particles, emitters
	 * and limit counts.
	 */
	public void setLevel(final @Nullable ClientLevel level) {
		this.level = level;
		this.clearParticles();
		this.trackingEmitters.clear();
	}

	public String countParticles() {
		// Sums the group sizes only, so particles still in the pending queue are not counted; the
		// total is returned as text.
		return String.valueOf(this.particles.values().stream().mapToInt(ParticleGroup::size).sum());
	}

	private boolean hasSpaceInParticleLimit(final ParticleLimit limit) {
		// The comparison is strict, so a count equal to the limit already counts as full.
		return this.trackedParticleCounts.getInt(limit) < limit.limit();
	}

	public void clearParticles() {
		// Resets an external spawner's counter before clearing the local collections, so both
		// start again from zero.
		this.handler$fgk000$particlerain$clearParticles(null);
		this.particles.clear();
		this.particlesToAdd.clear();
		this.trackingEmitters.clear();
		this.trackedParticleCounts.clear();
	}

	@MixinMerged(
		mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private static void handler$clp000$fabric_particles_v1$classInit(final CallbackInfo ci) {
		// Runs from the static block after the field initializer, turning RENDER_ORDER into a
		// mutable list so that types appended to it are extracted too.
		RENDER_ORDER = new ArrayList(RENDER_ORDER);
	}

	@MixinMerged(
		mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$clp000$fabric_particles_v1$createParticleGroup(final ParticleRenderType renderType, final CallbackInfoReturnable<ParticleGroup<?>> cir) {
		Function factory = ParticleGroupRegistryImpl.INSTANCE.getFactory(renderType);
		// With no factory, the callback is left uncancelled and createParticleGroup falls back to
		// a quad group.
		if (factory != null) {
			cir.setReturnValue((ParticleGroup)factory.apply(this));
		}

	}

	@MixinMerged(
		mixin = "me.flashyreese.mods.sodiumextra.mixin.particle.MixinParticleEngine",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public void handler$enl000$not_enough_vulkan$addParticle(final ParticleOptions particleOptions, final double x, final double y, final double z, final double xa, final double ya, final double za, final CallbackInfoReturnable cir) {
		// When particles are off globally, every request is refused with null.
		if (SodiumExtraClientMod.options().particleSettings.particles) {
			Identifier particleTypeId = BuiltInRegistries.PARTICLE_TYPE.getKey(particleOptions.getType());
			// computeIfAbsent stores true for each type not yet seen, so new types start enabled
			// and are added to the settings map.
			if (!SodiumExtraClientMod.options().particleSettings.otherMap.computeIfAbsent(particleTypeId, (k) -> {
				return true;
			})) {
				cir.setReturnValue(null);
			}
		} else {
			cir.setReturnValue(null);
		}

	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public ConcurrentHashMap particle_core_getCache() {
		// Returns the current map; because tick() replaces it, a caller that keeps this reference
		// after a tick holds a stale cache.
		return this.cachedLightMap;
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCachedLightMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$ffl000$particle_core$clearCache(final CallbackInfo ci) {
		// The new map is presized to the number of entries the previous tick held.
		int size = this.cachedLightMap.size();
		this.cachedLightMap = new ConcurrentHashMap(size, 0.75F);
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCreatorMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public Particle particle_core_createSafe(final ParticleOptions parameters, final double x, final double y, final double z, final double velocityX, final double velocityY, final double velocityZ) {
		// Builds through the provider only, skipping the veto hooks, add() and the limit counts,
		// so the caller must add the particle itself.
		return this.particle_core_makeParticle(parameters, x, y, z, velocityX, velocityY, velocityZ);
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public void particle_core_setFrustum(final Frustum frustum) {
		// Writes the static field, which affects every engine.
		cachedFrustum = frustum;
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public Frustum particle_core_getFrustum() {
		return cachedFrustum;
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineFrustumMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$ffm000$particle_core$setupBlacklistForParticle(final ParticleOptions parameters, final double x, final double y, final double z, final double velocityX, final double velocityY, final double velocityZ, final CallbackInfoReturnable cir) {
		// Reads the particle that createParticle placed in the callback; a null value makes this a
		// no-op.
		Particle particle = (Particle)cir.getReturnValue();
		if (particle != null && PcConfig.INSTANCE.getImpl().shouldBlacklistParticle(parameters.getType())) {
			((FrustumBlacklisted)particle).particle_core_setBlacklisted();
		}

	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineTypeMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$ffo000$particle_core$excludeAndChanceParticles(final ParticleOptions parameters, final double x, final double y, final double z, final double velocityX, final double velocityY, final double velocityZ, final CallbackInfoReturnable cir) {
		// The three checks are independent: any one of them sets null, and later checks still run
		// after an earlier one has refused.
		if (PcConfig.INSTANCE.getImpl().getDisableParticles().get()) {
			cir.setReturnValue(null);
		}

		// Tests the type's tag membership through its registry holder.
		if (BuiltInRegistries.PARTICLE_TYPE.wrapAsHolder(parameters.getType()).is(this.tag)) {
			cir.setReturnValue(null);
		}

		if (!PcConfig.INSTANCE.getImpl().shouldSpawnParticle(parameters.getType())) {
			cir.setReturnValue(null);
		}

	}

	@MixinMerged(
		mixin = "pigcart.particlerain.mixin.render.ParticleEngineMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public void handler$fgk000$particlerain$clearParticles(final CallbackInfo ci) {
		// Only the external counter is reset here; the caller clears the engine's own collections.
		ParticleSpawner.particleCount = 0;
	}

	@MixinMerged(
		mixin = "com.leclowndu93150.particular.mixin.ParticleEngineMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$fhp000$particular$onCreateParticleGroup(final ParticleRenderType renderType, final CallbackInfoReturnable<ParticleGroup<?>> cir) {
		// The splash render type gets its own dedicated group class.
		if (renderType == WaterSplashParticle.WATER_SPLASH_TYPE) {
			cir.setReturnValue(new WaterSplashParticle.WaterSplashParticleGroup(this));
		}

	}

	@MixinMerged(
		mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$gop000$subtle_effects$modifyColor(final ParticleOptions options, final double x, final double y, final double z, final double xSpeed, final double ySpeed, final double zSpeed, final CallbackInfoReturnable cir, final Particle particle) {
		// Only single-quad particles are changed; other particle kinds pass through untouched.
		if (particle instanceof SingleQuadParticle sqParticle) {
			ParticleType<?> type = options.getType();
			if (ModConfigs.GENERAL.particleCullingBlocklist.get().contains(type)) {
				((ParticleAccessor)particle).subtleEffects$ignoresCulling();
			}

			// The colour comes from the average water colour at the block that contains the spawn
			// point, so x=1.7, y=64.2, z=-0.3 samples block (1, 64, -1).
			if (BCWPPackManager.isPackLoaded() && BCWPPackManager.BIOME_COLORED_PARTICLES.contains(type)) {
				Util.setColorFromHex(sqParticle, BiomeColors.getAverageWaterColor(this.level, BlockPos.containing(x, y, z)));
			}
		}

	}

	@MixinMerged(
		mixin = "me.thosea.badoptimizations.mixin.MixinParticleManager",
		priority = 1200,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$zdk000$badoptimizations$onRender(final CallbackInfo ci) {
		if (this.particles.isEmpty()) {
			ci.cancel();
		}

	}

	/**
	 * Static, so queue insertions from all engines take this one lock.
	 */
	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private static final Object lock;
	/**
	 * A concurrent set of particle classes that failed a thread check; nothing here removes them,
	 * so those classes tick on the calling thread for as long as the process runs.
	 */
	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private static final Set unsafeParticles;

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private IdentityHashMap wrapOperation$ffk000$particle_core$setupSynchronizedParticleMap(final Operation original) {
		// Wraps the identity map produced by the wrapped constructor call.
		return new SynchronizedIdentityHashMap((IdentityHashMap)original.call());
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private boolean wrapOperation$ffk000$particle_core$synchronizeParticleAdds(final Queue instance, final Object e, final Operation original) {
		boolean added;
		// Only the queue insertion happens under the lock.
		synchronized(lock) {
			added = (Boolean)original.call(instance, e);
		}

		return added;
	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void wrapOperation$ffk000$particle_core$asyncParticleTicking(final Map instance, final BiConsumer consumer, final Operation original) {
		// With asynchronous ticking off, this runs the wrapped forEach with the profiling
		// consumer.
		if (!PcConfig.INSTANCE.getImpl().getAsynchronousTicking().get()) {
			original.call(instance, consumer);
		} else {
			try {
				Set<Map.Entry<ParticleRenderType, ParticleGroup<?>>> entries = this.particles.entrySet();
				// The map's monitor is held for the whole pass, including while waiting on the
				// futures.
				synchronized(this.particles) {
					List<CompletableFuture<TickResult.Results>> futures = new ArrayList(entries.size());
					// Groups with more than 35% of the per-sheet maximum tick off-thread; with a
					// maximum of 1000, the threshold is 350, so a group of 351 goes async and a
					// group of 350 stays here.
					float threshold = PcConfig.INSTANCE.getImpl().getMaxParticlesPerSheet().get() * 0.35F;

					// Groups above the threshold tick off-thread; the rest tick here
					for(Map.Entry<ParticleRenderType, ParticleGroup<?>> entry : entries) {
						Profiler.get().push(entry.getKey().toString());
						if (!entry.getValue().isEmpty() && threshold < entry.getValue().size()) {
							// supplyAsync with no executor runs on the common fork-join pool.
							futures.add(CompletableFuture.supplyAsync(() -> this.asyncTickParticles(entry.getValue())));
						}
					}

					for(Map.Entry<ParticleRenderType, ParticleGroup<?>> entry : entries) {
						// This condition is the exact complement of the earlier one, so each group
						// is ticked once, either here or in a future.
						if (entry.getValue().isEmpty() || threshold >= entry.getValue().size()) {
							this.syncTickParticles(entry.getValue());
							Profiler.get().pop();
						}
					}

					// Waits for every asynchronous group before results are finalized on this
					// thread.
					CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

					for(CompletableFuture<TickResult.Results> future : futures) {
						// Results are processed one after another on the calling thread, so
						// re-ticks and removals never run concurrently.
						this.finalizeParticles(future.join());
						Profiler.get().pop();
					}
				}
			} catch (Exception e) {
				// Any exception, including a tick error rethrown by a future, turns asynchronous
				// ticking off for later ticks.
				PcConfig.INSTANCE.getLogger().error("Asynchronous particle ticking may have encountered a concurrency problem; disabling", e);
				PcConfig.INSTANCE.getImpl().getAsynchronousTicking().validateAndSet(false);
			}

		}
	}

	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void syncTickParticles(final ParticleGroup particles) {
		particles.tickParticles();
	}

	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private TickResult.Results asyncTickParticles(final ParticleGroup particleCollection) {
		// Each particle is ticked through the group's invoker, not through tickParticles, so
		// removing dead particles is left to finalizeParticles.
		Consumer<Particle> tick = ((ParticleGroupAccessor)particleCollection)::callTickParticle;
		// Particles tick in parallel; toList keeps encounter order, and each result records
		// whether that particle must be re-ticked.
		List<TickResult> results = particleCollection.getAll().parallelStream().map((p) -> this.tickParticleSafe(tick, (Particle)p)).toList();
		return new TickResult.Results(results, particleCollection);
	}

	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private TickResult tickParticleSafe(final Consumer tick, final Particle particle) {
		try {
			// A class already known to fail is not ticked here; it is marked as a failure so
			// finalizeParticles ticks it on the calling thread.
			if (unsafeParticles.contains(particle.getClass())) {
				return new TickResult(true, particle);
			}

			tick.accept(particle);
		} catch (ReportedException e) {
			// A cross-thread random access is recognised by the cause's message or by its top
			// stack frame; the class is recorded so later ticks skip it straight away.
			if (e.getCause() != null) {
				String msg = e.getCause().getMessage();
				if (msg != null && (Objects.equals(msg, "Accessing LegacyRandomSource from multiple threads") || msg.contains("ThreadLocalRandom accessed from a different thread"))) {
					unsafeParticles.add(particle.getClass());
					return new TickResult(true, particle);
				}

				if (this.checkStackTrace(e.getCause())) {
					unsafeParticles.add(particle.getClass());
					return new TickResult(true, particle);
				}
			}

			// Any other error propagates, reaches the join, and turns asynchronous ticking off.
			throw e;
		}

		return new TickResult(false, particle);
	}

	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private boolean checkStackTrace(final Throwable e) {
		StackTraceElement[] elements = e.getStackTrace();
		// With an empty stack trace, the error is not counted as a thread check.
		if (elements.length == 0) {
			return false;
		} else {
			String clazz = elements[0].getClassName();
			return clazz.contains("ThreadingDetector") || clazz.contains("CheckedThreadLocalRandom");
		}
	}

	@Unique
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineAsyncMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void finalizeParticles(final TickResult.Results result) {
		int failures = 0;
		Iterator<TickResult> resultIterator = result.results().iterator();

		while(resultIterator.hasNext()) {
			TickResult tr = resultIterator.next();
			// Each particle that failed is ticked again on this thread, so it still advances once
			// this tick.
			if (tr.failure()) {
				++failures;
				((ParticleGroupAccessor)result.originalCollection()).callTickParticle(tr.particle());
			}
		}

		// Integer division rounds the bound down: with 10 particles, 20/3 = 6, so 7 failures turn
		// asynchronous ticking off.
		if (failures > result.originalCollection().getAll().size() * 2 / 3) {
			PcConfig.INSTANCE.getLogger().error("Asynchronous particle ticking encountered issues with over 2/3 of particles; disabling");
			PcConfig.INSTANCE.getImpl().getAsynchronousTicking().validateAndSet(false);
		}

		// The iterator removes dead particles from the group and gives back their limit slots,
		// mirroring the increment made in add().
		Iterator<? extends Particle> it = result.originalCollection().getAll().iterator();

		while(it.hasNext()) {
			Particle particle = it.next();
			if (!particle.isAlive()) {
				particle.getParticleLimit().ifPresent((limit) -> {
					this.updateCount(limit, -1);
				});
				it.remove();
			}
		}

	}

	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineRenderDistanceMixin",
		priority = 100000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	private void handler$ffn000$particle_core$setupViewDistance(final ParticlesRenderState batch, final Frustum frustum, final Camera camera, final float tickProgress, final CallbackInfo ci) {
		// Runs at the start of every extract() call.
		PcConfig.INSTANCE.getImpl().setupParticleViewDistance();
	}

	static {
		// Static initializers run in textual order, so RENDER_ORDER is already set when this
		// copies it.
		handler$clp000$fabric_particles_v1$classInit(null);
		lock = new Object();
		unsafeParticles = ConcurrentHashMap.newKeySet();
	}

	@Accessor(
		value = "RENDER_ORDER",
		target = "RENDER_ORDER:Ljava/util/List;"
	)
	@MixinMerged(
		mixin = "net.fabricmc.fabric.mixin.client.particle.ParticleEngineAccessor",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public static List getParticleRenderTypes$fabric_particles_v1_$md$2a28ac$0() {
		// Returns the live list, so changes made by the caller affect extraction.
		return RENDER_ORDER;
	}

	@Invoker(
		value = "makeParticle",
		target = "makeParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;"
	)
	@MixinMerged(
		mixin = "me.fzzyhmstrs.particle_core.mixins.ParticleEngineCreatorMixin",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public Particle particle_core_makeParticle(final ParticleOptions particle, final double x, final double y, final double z, final double xSpeed, final double ySpeed, final double zSpeed) {
		// Gives outside code access to the private makeParticle without any of createParticle's
		// hooks.
		return this.makeParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
	}

	@Invoker(
		target = "clearParticles()V"
	)
	@MixinMerged(
		mixin = "pigcart.particlerain.mixin.access.ParticleEngineAccessor",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public void callClearParticles() {
		this.clearParticles();
	}

	@Accessor(
		value = "RENDER_ORDER",
		target = "RENDER_ORDER:Ljava/util/List;"
	)
	@MixinMerged(
		mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public static List getRenderOrder$subtle_effects_$md$2a28ac$2() {
		return RENDER_ORDER;
	}

	@Accessor(
		value = "RENDER_ORDER",
		target = "RENDER_ORDER:Ljava/util/List;"
	)
	@MixinMerged(
		mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public static void setRenderOrder$subtle_effects_$md$2a28ac$3(final List list) {
		// Replaces the list that the next extract() call iterates.
		RENDER_ORDER = list;
	}

	@Accessor(
		value = "particles",
		target = "particles:Ljava/util/Map;"
	)
	@MixinMerged(
		mixin = "einstein.subtle_effects.mixin.client.particle.ParticleEngineAccessor",
		priority = 1000,
		sessionId = "f030ab4c-800e-47e8-bad2-be97b02a28ac"
	)
	public Map getParticles() {
		// Returns the live synchronized map, not a copy.
		return this.particles;
	}

	private static IdentityHashMap mixinextras$bridge$newIdentityHashMap$49(final Object[] os) {
		// Checks that the wrapped call passed no arguments before creating the map.
		WrapOperationRuntime.checkArgumentCount(os, 0, "[]");
		return Maps.newIdentityHashMap();
	}

	private static Boolean mixinextras$bridge$add$50(final Object[] os) {
		WrapOperationRuntime.checkArgumentCount(os, 2, "[java.util.Queue, java.lang.Object]");
		// Unpacks the argument array into a plain Queue.add and boxes the result for the wrapper.
		return ((Queue)os[0]).add(os[1]);
	}

	private static Boolean mixinextras$bridge$add$51(final Object[] os) {
		WrapOperationRuntime.checkArgumentCount(os, 2, "[java.util.Queue, java.lang.Object]");
		return ((Queue)os[0]).add(os[1]);
	}

	/**
	 * Adapts the argument array to Map.forEach and returns a null Void, because the wrapped call
	 * has no result.
	 */
	private static Void mixinextras$bridge$forEach$52(final Object[] os) {
		WrapOperationRuntime.checkArgumentCount(os, 2, "[java.util.Map, java.util.function.BiConsumer]");
		((Map)os[0]).forEach((BiConsumer)os[1]);
		return null;
	}
}
