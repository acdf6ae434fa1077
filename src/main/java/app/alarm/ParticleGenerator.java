package app.alarm;

import java.util.Random;

/**
 * Supplies the particles a ConfettiEmitter releases, one per call.
 */
public interface ParticleGenerator {

    /**
     * Returns a new particle; the emitter resets it and sets its motion before use.
     */
    Particle createParticle(Random random);
}
