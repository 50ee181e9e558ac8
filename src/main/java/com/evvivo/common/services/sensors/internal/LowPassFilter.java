package com.evvivo.common.services.sensors.internal;

/**
 * Smooths sensor readings: each output value moves towards its input by 1/smoothing of the
 * difference (an exponential moving average), so a larger smoothing removes more noise and reacts
 * more slowly. The filter keeps no state of its own: the output array is the running value.
 */
final class LowPassFilter {

    private final float alpha;

    /**
     * @param smoothing number of readings over which a step change settles (at least 1; 1 passes
     *                  the input through)
     */
    LowPassFilter(int smoothing) {
        if (smoothing < 1) {
            throw new IllegalArgumentException("smoothing must be at least 1: " + smoothing);
        }
        this.alpha = 1f / smoothing;
    }

    /**
     * Updates output in place from input, element by element (up to the shorter length).
     */
    void filter(float[] input, float[] output) {
        final int length = Math.min(input.length, output.length);
        for (int i = 0; i < length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
    }
}
