/*
 * The start: does the host game's part. It registers particle types and their providers, creates
 * a level and the real ParticleEngine, spawns particles of several types, ticks, extracts and
 * prints what the engine computed. The first argument is how many particles of each type to spawn.
 */
package example;

import java.util.Optional;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleResources;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleEngineExample {
	private ParticleEngineExample() {
	}

	/**
	 * Registers three types, spawns count flame and count spore particles along x = 0 to count-1
	 * at y = 64, tries one dust particle, then ticks once and extracts once.
	 */
	public static void main(final String[] args) {
		// Defaults to 5; a first argument that is not a number makes parseInt throw before
		// anything is registered.
		int count = args.length > 0 ? Integer.parseInt(args[0]) : 5;
		SimpleParticleType flame = BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("example", "flame"), new SimpleParticleType());
		SimpleParticleType spore = BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("example", "spore"), new SimpleParticleType());
		SimpleParticleType dust = BuiltInRegistries.PARTICLE_TYPE.register(Identifier.fromNamespaceAndPath("example", "dust"), new SimpleParticleType());
		// One limit object shared by every spore particle, so at most 3 are accepted: with count
		// 5, two of the five spore adds are dropped.
		ParticleLimit sporeLimit = new ParticleLimit(3);
		ParticleResources resources = new ParticleResources();
		// Flame particles are quads and after the tick sit in the SINGLE_QUADS group, which is in
		// the render order and so can be extracted.
		resources.register(flame, (options, level, x, y, z, xa, ya, za, random) -> new SingleQuadParticle(level, x, y, z, xa, ya, za));
		// A plain particle whose only change is reporting the shared limit.
		resources.register(spore, (options, level, x, y, z, xa, ya, za, random) -> new Particle(level, x, y, z, xa, ya, za) {
			@Override
			public Optional<ParticleLimit> getParticleLimit() {
				return Optional.of(sporeLimit);
			}
		});

		ClientLevel level = new ClientLevel();
		ParticleEngine engine = new ParticleEngine(level, resources);
		level.setParticleEngine(engine);
		for (int i = 0; i < count; i++) {
			engine.createParticle(flame, i, 64.0, 0.0, 0.0, 0.1, 0.0);
			engine.createParticle(spore, i, 64.0, 0.0, 0.0, 0.0, 0.0);
		}
		// Dust has no provider, so createParticle returns null and the line prints null.
		System.out.println("dust (no provider): " + engine.createParticle(dust, 0.0, 64.0, 0.0, 0.0, 0.0, 0.0));

		// Created particles are only queued; this tick moves them into groups, so countParticles
		// would give 0 before it.
		engine.tick();
		ParticlesRenderState state = new ParticlesRenderState();
		engine.extract(state, new Frustum(), new Camera(), 1.0F);
		System.out.println("particles: " + engine.countParticles());
		// Only groups whose render type is in the render order and that have particles are
		// extracted, so these sizes can sum to less than the count above.
		for (ParticlesRenderState.Group group : state.states) {
			System.out.println("extracted " + group.type() + ": " + group.particles().size());
		}
	}
}
