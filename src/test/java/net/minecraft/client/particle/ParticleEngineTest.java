/*
 * Checks ParticleEngine together with the hooks the client mods add to it: vetoes at creation,
 * per-type limits, the choice of group, asynchronous ticking, extraction and clearing. Each test
 * gets its own level, resource table and engine. The particle registry, the particle_core config,
 * the video settings, the culling blocklist, the pack flag and the render order are static,
 * though, so resetSharedState restores the switches after every test and registerType keeps type
 * names unique. Particles from createParticle or add are only queued until a tick moves them into
 * groups, which is why most assertions follow a tick. The nested particle classes record the
 * thread, attempt count and age of their ticks, so the asynchronous pass can be watched.
 */
package net.minecraft.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.leclowndu93150.particular.particles.splashes.WaterSplashParticle;
import einstein.subtle_effects.data.BCWPPackManager;
import einstein.subtle_effects.init.ModConfigs;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod;
import me.fzzyhmstrs.particle_core.PcConfig;
import net.fabricmc.fabric.impl.client.particle.ParticleGroupRegistryImpl;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import pigcart.particlerain.ParticleSpawner;

class ParticleEngineTest {
	/**
	 * Static so the counter keeps rising across tests and instances; the registry is static too,
	 * so every registered type gets a name not used before, such as test:type0, then test:type1.
	 */
	private static int typeCount;
	/**
	 * The Impl of the shared singleton, so a value set here is still set in the next test unless
	 * resetSharedState puts it back.
	 */
	private final PcConfig.Impl config = PcConfig.INSTANCE.getImpl();
	private final ClientLevel level = new ClientLevel();
	private final ParticleResources resources = new ParticleResources();
	private final ParticleEngine engine = new ParticleEngine(this.level, this.resources);

	/**
	 * Puts each switch back to its starting value (async off, particles on, 16384 per sheet) and
	 * empties the per-type sets, so one test's vetoes and thresholds cannot reach the next.
	 */
	@AfterEach
	void resetSharedState() {
		this.config.getAsynchronousTicking().validateAndSet(false);
		this.config.getDisableParticles().validateAndSet(false);
		this.config.getMaxParticlesPerSheet().validateAndSet(16384);
		this.config.spawnChances.clear();
		this.config.blacklistedParticles.clear();
		SodiumExtraClientMod.options().particleSettings.particles = true;
		ModConfigs.GENERAL.particleCullingBlocklist.get().clear();
		BCWPPackManager.setPackLoaded(false);
		// A fresh mutable list, because some tests swap the render order for their own list or
		// append a type to it.
		ParticleEngine.RENDER_ORDER = new ArrayList<>(List.of(ParticleRenderType.SINGLE_QUADS, ParticleRenderType.ITEM_PICKUP, ParticleRenderType.ELDER_GUARDIANS));
	}

	/**
	 * The new type has no provider until one is registered with resources, so spawning it gives
	 * null.
	 */
	private SimpleParticleType registerType() {
		return BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("test", "type" + typeCount++), new SimpleParticleType());
	}

	private SimpleParticleType quadType() {
		SimpleParticleType type = this.registerType();
		this.resources.register(type, (options, level, x, y, z, xa, ya, za, random) -> new SingleQuadParticle(level, x, y, z, xa, ya, za));
		return type;
	}

	/**
	 * Goes through createParticle with all its vetoes and returns null when one applies or no
	 * provider exists.
	 */
	private Particle spawn(final SimpleParticleType type) {
		return this.engine.createParticle(type, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	 * Uses add directly, so no provider or creation veto is involved, but the limit still is: an
	 * add past the limit is dropped, yet the list still holds all count particles. The lifetime of
	 * 20 keeps them alive through the few ticks a test runs.
	 */
	private List<TestParticle> addAll(final int count, final ParticleRenderType type, final ParticleLimit limit) {
		List<TestParticle> added = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			TestParticle particle = new TestParticle(type, limit, 20);
			this.engine.add(particle);
			added.add(particle);
		}
		return added;
	}

	/**
	 * Fills a new render state at partial tick 0.5 and returns its groups in render order.
	 */
	private List<ParticlesRenderState.Group> extract() {
		ParticlesRenderState state = new ParticlesRenderState();
		this.engine.extract(state, new Frustum(), new Camera(), 0.5F);
		return state.states;
	}

	@Test
	void createParticleBuildsWithTheTypesProviderAndGroupsItOnTheNextTick() {
		SimpleParticleType quad = this.quadType();
		SimpleParticleType plain = this.registerType();
		this.resources.register(plain, (options, level, x, y, z, xa, ya, za, random) -> new Particle(level, x, y, z, xa, ya, za));
		SimpleParticleType missing = this.registerType();

		assertInstanceOf(SingleQuadParticle.class, this.spawn(quad));
		assertFalse(this.spawn(plain) instanceof SingleQuadParticle);
		assertNull(this.spawn(missing));
		// Created particles are queued and not yet counted; countParticles returns a String.
		assertEquals("0", this.engine.countParticles());
		this.engine.tick();
		assertEquals("2", this.engine.countParticles());
		// Only the quad particle lands in SINGLE_QUADS, so the plain particle is one of the two
		// counted but sits in another group; the pattern gives 0 if that group is missing.
		assertEquals(1, this.engine.getParticles().get(ParticleRenderType.SINGLE_QUADS) instanceof ParticleGroup<?> group ? group.size() : 0);
	}

	@Test
	void videoSettingsVetoParticles() {
		SimpleParticleType off = this.quadType();
		SimpleParticleType fresh = this.quadType();
		Map<Identifier, Boolean> otherMap = SodiumExtraClientMod.options().particleSettings.otherMap;
		// A type mapped to false is vetoed.
		otherMap.put(BuiltInRegistries.PARTICLE_TYPE.getKey(off), false);

		assertNull(this.spawn(off));
		assertNotNull(this.spawn(fresh));
		// A type absent from the map gets an entry of true on its first spawn.
		assertEquals(true, otherMap.get(BuiltInRegistries.PARTICLE_TYPE.getKey(fresh)));
		// The global switch vetoes every type, including one the map allows.
		SodiumExtraClientMod.options().particleSettings.particles = false;
		assertNull(this.spawn(fresh));
		this.engine.tick();
		// Only the first fresh particle got through.
		assertEquals("1", this.engine.countParticles());
	}

	@Test
	void particleCoreConfigVetoesParticles() {
		SimpleParticleType excluded = this.quadType();
		SimpleParticleType unlucky = this.quadType();
		SimpleParticleType allowed = this.quadType();
		BuiltInRegistries.PARTICLE_TYPE.addToTag(TagKey.create(Registries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("particle_core", "excluded_particles")), excluded);
		// A chance of 0.0 can never pass, as nextFloat() < 0.0 is never true; an unlisted type
		// uses 1.0 and always passes.
		this.config.spawnChances.put(unlucky, 0.0F);

		assertNull(this.spawn(excluded));
		assertNull(this.spawn(unlucky));
		assertNotNull(this.spawn(allowed));
		this.config.getDisableParticles().validateAndSet(true);
		// The disable switch vetoes even a type with no exclusion or chance.
		assertNull(this.spawn(allowed));
		this.engine.tick();
		assertEquals("1", this.engine.countParticles());
	}

	@Test
	void subtleEffectsMarkCullingAndColourOnlySingleQuadParticles() {
		SimpleParticleType listed = this.quadType();
		SimpleParticleType plainListed = this.registerType();
		this.resources.register(plainListed, (options, level, x, y, z, xa, ya, za, random) -> new Particle(level, x, y, z, xa, ya, za));
		ModConfigs.GENERAL.particleCullingBlocklist.get().addAll(List.of(listed, plainListed));
		BCWPPackManager.BIOME_COLORED_PARTICLES.add(listed);
		// Spawning at (1.7, 64.2, -0.3) falls in the block (1, 64, -1), where this colour is set.
		this.level.setWaterColor(new BlockPos(1, 64, -1), 0xFF8000);

		SingleQuadParticle unloaded = (SingleQuadParticle)this.engine.createParticle(listed, 1.7, 64.2, -0.3, 0.0, 0.0, 0.0);
		assertTrue(unloaded.ignoresCulling);
		// Before the pack is loaded the colour is left alone, so green stays 1.0.
		assertEquals(1.0F, unloaded.gCol);
		// Being on the blocklist marks only SingleQuadParticle instances; the plain particle stays
		// culled.
		assertFalse(this.spawn(plainListed).ignoresCulling);
		assertFalse(this.spawn(this.quadType()).ignoresCulling);

		BCWPPackManager.setPackLoaded(true);
		// With the pack loaded, 0xFF8000 splits into 0xFF, 0x80 and 0x00, so red is 255/255 = 1.0,
		// green 128/255 and blue 0.
		SingleQuadParticle coloured = (SingleQuadParticle)this.engine.createParticle(listed, 1.7, 64.2, -0.3, 0.0, 0.0, 0.0);
		assertEquals(1.0F, coloured.rCol);
		assertEquals(128 / 255.0F, coloured.gCol);
		assertEquals(0.0F, coloured.bCol);
	}

	@Test
	void frustumBlacklistFlagsCreatedParticlesOfBlacklistedTypes() {
		SimpleParticleType blacklisted = this.quadType();
		this.config.blacklistedParticles.add(blacklisted);

		assertTrue(this.spawn(blacklisted).blacklisted);
		assertFalse(this.spawn(this.quadType()).blacklisted);
	}

	@Test
	void addQueuesLimitedParticlesOnlyBelowTheLimit() {
		// Three adds against a limit of 2: the third is dropped even before a tick, so queued
		// particles already hold a slot; 2 + 3 unlimited gives 5.
		this.addAll(3, ParticleRenderType.SINGLE_QUADS, new ParticleLimit(2));
		this.addAll(3, ParticleRenderType.SINGLE_QUADS, null);
		this.engine.tick();
		assertEquals("5", this.engine.countParticles());
	}

	@Test
	void deadParticlesLeaveTheirGroupAndGiveTheirLimitSlotBack() {
		ParticleLimit limit = new ParticleLimit(1);
		// Lifetime 1: this particle joins a group on the first tick and dies on the third.
		this.engine.add(new TestParticle(ParticleRenderType.SINGLE_QUADS, limit, 1));
		this.engine.tick();
		// The slot is still held by the living first particle, so this add is dropped; the count
		// is 1 after this tick and 0 after the next.
		this.addAll(1, ParticleRenderType.SINGLE_QUADS, limit);
		this.engine.tick();
		assertEquals("1", this.engine.countParticles());
		this.engine.tick();
		assertEquals("0", this.engine.countParticles());
		// The dead particle gave its slot back, so this add is accepted.
		this.addAll(1, ParticleRenderType.SINGLE_QUADS, limit);
		this.engine.tick();
		assertEquals("1", this.engine.countParticles());
	}

	@Test
	void groupsAreChosenBySplashHookBuiltInTypesFactoryThenQuadGroup() {
		ParticleRenderType registered = new ParticleRenderType("REGISTERED");
		ParticleRenderType unknown = new ParticleRenderType("UNKNOWN");
		ParticleGroupRegistryImpl.INSTANCE.register(registered, engine -> new NoRenderParticleGroup(engine));
		// ITEM_PICKUP also gets a registered factory, yet the built-in group wins below.
		ParticleGroupRegistryImpl.INSTANCE.register(ParticleRenderType.ITEM_PICKUP, engine -> new NoRenderParticleGroup(engine));
		// A splash particle reports its own render type and gets the splash group through its
		// hook.
		this.engine.add(new WaterSplashParticle(this.level, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0));
		for (ParticleRenderType type : List.of(ParticleRenderType.ITEM_PICKUP, ParticleRenderType.ELDER_GUARDIANS, ParticleRenderType.NO_RENDER, registered, unknown)) {
			this.addAll(1, type, null);
		}
		this.engine.tick();

		Map<?, ?> groups = this.engine.getParticles();
		assertInstanceOf(WaterSplashParticle.WaterSplashParticleGroup.class, groups.get(WaterSplashParticle.WATER_SPLASH_TYPE));
		assertInstanceOf(ItemPickupParticleGroup.class, groups.get(ParticleRenderType.ITEM_PICKUP));
		assertInstanceOf(ElderGuardianParticleGroup.class, groups.get(ParticleRenderType.ELDER_GUARDIANS));
		assertInstanceOf(NoRenderParticleGroup.class, groups.get(ParticleRenderType.NO_RENDER));
		assertInstanceOf(NoRenderParticleGroup.class, groups.get(registered));
		// A type with no hook, no built-in group and no factory falls back to a quad group.
		assertInstanceOf(QuadParticleGroup.class, groups.get(unknown));
		// One splash particle plus one of each of the five types.
		assertEquals("6", this.engine.countParticles());
	}

	@Test
	void asynchronousTickingSendsOnlyGroupsAboveThirtyFivePercentOffThread() {
		this.config.getAsynchronousTicking().validateAndSet(true);
		// With 10 per sheet, a group goes off-thread only when larger than 35% of it, that is 3.5
		// particles: the group of 4 does, the group of 3 does not.
		this.config.getMaxParticlesPerSheet().validateAndSet(10);
		ParticleLimit limit = new ParticleLimit(4);
		List<TestParticle> large = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// Lifetime 0: each of these is ticked once on the second tick, reaching age 1, and is
			// removed, giving its limit slot back.
			TestParticle particle = new TestParticle(ParticleRenderType.SINGLE_QUADS, limit, 0);
			this.engine.add(particle);
			large.add(particle);
		}
		List<TestParticle> small = this.addAll(3, ParticleRenderType.ITEM_PICKUP, null);
		this.engine.tick();
		this.engine.tick();

		assertTrue(large.stream().allMatch(p -> p.tickedOn != null && p.tickedOn != Thread.currentThread() && p.age == 1));
		assertTrue(small.stream().allMatch(p -> p.tickedOn == Thread.currentThread() && p.age == 1));
		// Only the three item pickup particles, with lifetime 20, are left.
		assertEquals("3", this.engine.countParticles());
		// addAll always returns count particles; that the freed slots really took all four shows
		// in the count of 3 + 4 = 7.
		assertEquals(4, this.addAll(4, ParticleRenderType.SINGLE_QUADS, limit).size());
		this.engine.tick();
		assertEquals("7", this.engine.countParticles());
		assertTrue(this.config.getAsynchronousTicking().get());
	}

	@Test
	void threadCheckFailuresAreRetickedHereAndTheirClassRemembered() {
		this.config.getAsynchronousTicking().validateAndSet(true);
		this.config.getMaxParticlesPerSheet().validateAndSet(10);
		RandomCheckParticle byMessage = new RandomCheckParticle();
		DetectorParticle byStackFrame = new DetectorParticle();
		this.engine.add(byMessage);
		this.engine.add(byStackFrame);
		// Six quad particles in total, above the 3.5 threshold, so the group ticks off-thread.
		this.addAll(4, ParticleRenderType.SINGLE_QUADS, null);
		this.engine.tick();
		this.engine.tick();
		this.engine.tick();

		// The first tick queues; on the second the off-thread attempt fails (attempt 1) and the
		// particle is ticked again on this thread (attempt 2, age 1); on the third it is ticked
		// here at once (attempt 3, age 2). A fourth attempt would show the class had not been
		// remembered.
		assertEquals(2, byMessage.age);
		assertEquals(2, byStackFrame.age);
		assertEquals(3, byMessage.attempts);
		assertEquals(3, byStackFrame.attempts);
		// These thread-check failures leave asynchronous ticking on.
		assertTrue(this.config.getAsynchronousTicking().get());
	}

	@Test
	void asynchronousTickingTurnsOffOnMostlyFailedGroupsAndOnOtherErrors() {
		this.config.getAsynchronousTicking().validateAndSet(true);
		this.config.getMaxParticlesPerSheet().validateAndSet(10);
		// Three of the four particles in the group fail off-thread, 75%, and that turns
		// asynchronous ticking off even though each failure is a thread check.
		List<Particle> failing = List.of(new ManyFailuresParticle(), new ManyFailuresParticle(), new ManyFailuresParticle());
		failing.forEach(this.engine::add);
		this.addAll(1, ParticleRenderType.SINGLE_QUADS, null);
		this.engine.tick();
		this.engine.tick();
		assertFalse(this.config.getAsynchronousTicking().get());
		// Each failed particle was still ticked once here.
		assertTrue(failing.stream().allMatch(p -> p.age == 1));

		this.config.getAsynchronousTicking().validateAndSet(true);
		this.engine.clearParticles();
		// A failure whose message is not a thread check turns asynchronous ticking off even in a
		// group of four with one failure.
		this.engine.add(new BrokenParticle());
		this.addAll(3, ParticleRenderType.SINGLE_QUADS, null);
		this.engine.tick();
		this.engine.tick();
		assertFalse(this.config.getAsynchronousTicking().get());
	}

	@Test
	void trackingEmittersSpawnEachTickUntilTheirLifetimeEnds() {
		SimpleParticleType type = this.quadType();
		// Emitter lifetime 2, so four ticks yield only two particles.
		this.engine.createTrackingEmitter(new Entity(1.0, 2.0, 3.0), type, 2);
		this.level.setParticleEngine(this.engine);
		for (int i = 0; i < 4; i++) {
			this.engine.tick();
		}
		assertEquals("2", this.engine.countParticles());
	}

	@Test
	void extractFollowsRenderOrderAndRefreshesTheViewDistance() {
		ParticleRenderType custom = new ParticleRenderType("CUSTOM");
		this.addAll(1, ParticleRenderType.ELDER_GUARDIANS, null);
		this.addAll(2, ParticleRenderType.SINGLE_QUADS, null);
		this.addAll(1, ParticleRenderType.NO_RENDER, null);
		this.addAll(1, custom, null);
		// Lifetime 0, so this particle dies on the second tick, its group is empty and it is left
		// out of the extract even though ITEM_PICKUP is in the render order.
		this.engine.add(new TestParticle(ParticleRenderType.ITEM_PICKUP, null, 0));
		this.engine.tick();
		this.engine.tick();
		this.config.getParticleViewDistance().validateAndSet(10);

		List<ParticlesRenderState.Group> states = this.extract();
		// NO_RENDER and the custom type have particles but are not in the render order, so they
		// are not extracted.
		assertEquals(List.of(ParticleRenderType.SINGLE_QUADS, ParticleRenderType.ELDER_GUARDIANS), states.stream().map(ParticlesRenderState.Group::type).toList());
		assertEquals(2, states.get(0).particles().size());
		// extract recomputed the squared view distance: 10 × 10 = 100.
		assertEquals(100.0, this.config.getParticleViewDistanceSq());
		// The list this accessor returns is the render order itself, so appending the custom type
		// makes it the third extracted group.
		ParticleEngine.getParticleRenderTypes$fabric_particles_v1_$md$2a28ac$0().add(custom);
		assertEquals(custom, this.extract().get(2).type());
	}

	@Test
	void extractOnAnEngineWithoutGroupsDoesNotReadTheRenderOrder() {
		int[] reads = new int[1];
		// Counts every iteration of the render order.
		ParticleEngine.setRenderOrder$subtle_effects_$md$2a28ac$3(new ArrayList<ParticleRenderType>(ParticleEngine.RENDER_ORDER) {
			@Override
			public Iterator<ParticleRenderType> iterator() {
				reads[0]++;
				return super.iterator();
			}
		});
		this.config.getParticleViewDistance().validateAndSet(3);

		assertTrue(this.extract().isEmpty());
		// With no groups, extract returns before iterating the render order.
		assertEquals(0, reads[0]);
		// The squared view distance is still refreshed: 3 × 3 = 9.
		assertEquals(9.0, this.config.getParticleViewDistanceSq());
		this.addAll(1, ParticleRenderType.SINGLE_QUADS, null);
		this.engine.tick();
		assertEquals(1, this.extract().size());
	}

	@Test
	void clearingAndChangingLevelDropEverythingAndResetTheRainCounter() {
		SimpleParticleType type = this.quadType();
		ParticleLimit limit = new ParticleLimit(1);
		// Runs the same checks once through clearing and once through a level change.
		for (Runnable clear : List.<Runnable>of(this.engine::callClearParticles, () -> this.engine.setLevel(new ClientLevel()))) {
			// The rain mod's particle counter, which both paths must reset.
			ParticleSpawner.particleCount = 5;
			this.addAll(1, ParticleRenderType.SINGLE_QUADS, limit);
			this.engine.tick();
			this.addAll(1, ParticleRenderType.ITEM_PICKUP, null);
			this.engine.createTrackingEmitter(new Entity(0.0, 0.0, 0.0), type, 5);
			clear.run();
			// The group, the queued particle and the emitter are all gone, so this tick brings
			// nothing back.
			this.engine.tick();
			assertEquals("0", this.engine.countParticles());
			assertEquals(0, ParticleSpawner.particleCount);
			// The limit slot was freed by the clear, so this add is accepted.
			this.addAll(1, ParticleRenderType.SINGLE_QUADS, limit);
			this.engine.tick();
			assertEquals("1", this.engine.countParticles());
			// Empties the engine and frees the slot before the second run.
			this.engine.clearParticles();
		}
	}

	@Test
	void countParticlesSumsTheGroupSizes() {
		this.addAll(2, ParticleRenderType.SINGLE_QUADS, null);
		this.addAll(3, ParticleRenderType.NO_RENDER, null);
		this.engine.tick();
		// Still queued when counted, so it is not among the 2 + 3 counted.
		this.addAll(1, ParticleRenderType.NO_RENDER, null);
		assertEquals("5", this.engine.countParticles());
	}

	@Test
	void accessorsExposeLiveStateAndBuildWithoutHooksOrQueueing() {
		// Swaps in a render order holding only ITEM_PICKUP.
		ParticleEngine.setRenderOrder$subtle_effects_$md$2a28ac$3(new ArrayList<>(List.of(ParticleRenderType.ITEM_PICKUP)));
		this.addAll(1, ParticleRenderType.SINGLE_QUADS, null);
		this.addAll(1, ParticleRenderType.ITEM_PICKUP, null);
		this.engine.tick();
		assertSame(ParticleEngine.RENDER_ORDER, ParticleEngine.getRenderOrder$subtle_effects_$md$2a28ac$2());
		assertEquals(List.of(ParticleRenderType.ITEM_PICKUP), this.extract().stream().map(ParticlesRenderState.Group::type).toList());
		// The map is live: removing the quad group removes its particle from the count.
		this.engine.getParticles().remove(ParticleRenderType.SINGLE_QUADS);
		assertEquals("1", this.engine.countParticles());

		Map<Object, Object> cache = this.engine.particle_core_getCache();
		cache.put(1L, 15);
		this.engine.tick();
		// A tick replaces the light cache with a new, empty map instead of clearing the old one.
		assertNotSame(cache, this.engine.particle_core_getCache());
		assertTrue(this.engine.particle_core_getCache().isEmpty());

		SimpleParticleType type = this.quadType();
		SodiumExtraClientMod.options().particleSettings.particles = false;
		// Both build a particle while the video settings veto all particles, and neither queues
		// it, so the count after the tick is still 1.
		assertNotNull(this.engine.particle_core_createSafe(type, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0));
		assertNotNull(this.engine.particle_core_makeParticle(type, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0));
		this.engine.tick();
		assertEquals("1", this.engine.countParticles());

		Frustum frustum = new Frustum();
		this.engine.particle_core_setFrustum(frustum);
		// A second engine sees the frustum set on the first, so the stored frustum is shared
		// between engines.
		assertSame(frustum, new ParticleEngine(this.level, this.resources).particle_core_getFrustum());
	}

	static class TestParticle extends Particle {
		private final ParticleRenderType group;
		private final ParticleLimit limit;
		/**
		 * Volatile because the asynchronous pass writes it from a worker thread and the assertions
		 * read it here.
		 */
		volatile Thread tickedOn;

		TestParticle(final ParticleRenderType group, final ParticleLimit limit, final int lifetime) {
			// No level; these particles never use one in the paths tested.
			super(null, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
			this.group = group;
			this.limit = limit;
			this.lifetime = lifetime;
		}

		@Override
		public void tick() {
			this.tickedOn = Thread.currentThread();
			super.tick();
		}

		@Override
		public ParticleRenderType getGroup() {
			return this.group;
		}

		@Override
		public Optional<ParticleLimit> getParticleLimit() {
			return Optional.ofNullable(this.limit);
		}
	}

	/** Fails off its owner thread as the host's random source does when shared between threads. */
	static class RandomCheckParticle extends TestParticle {
		/**
		 * The thread that built the particle, the test thread, counts as its owner.
		 */
		private final Thread owner = Thread.currentThread();
		int attempts;

		RandomCheckParticle() {
			super(ParticleRenderType.SINGLE_QUADS, null, 20);
		}

		void check() {
			throw new IllegalStateException("Accessing LegacyRandomSource from multiple threads");
		}

		@Override
		public void tick() {
			// Counted before the check, so failed off-thread attempts are counted too.
			this.attempts++;
			if (Thread.currentThread() != this.owner) {
				this.check();
			}
			// Reached only when the check passes, so age counts successful ticks only.
			super.tick();
		}
	}

	/**
	 * Fails with an exception that has no message and is thrown from ThreadingDetector, so it can
	 * only be told from BrokenParticle by where it was thrown.
	 */
	static class DetectorParticle extends RandomCheckParticle {
		@Override
		void check() {
			ThreadingDetector.fail();
		}
	}

	/**
	 * Fails exactly like RandomCheckParticle, under a class of its own.
	 */
	static class ManyFailuresParticle extends RandomCheckParticle {
	}

	/**
	 * Its message is not a thread-check message, so the engine treats the failure as some other
	 * error.
	 */
	static class BrokenParticle extends RandomCheckParticle {
		@Override
		void check() {
			throw new IllegalStateException("broken");
		}
	}

	static final class ThreadingDetector {
		static void fail() {
			throw new IllegalStateException();
		}
	}
}
