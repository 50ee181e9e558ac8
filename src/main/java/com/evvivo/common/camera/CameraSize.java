/*
 * An immutable image size in pixels that compares and hashes by its width and height, so two sizes
 * with the same sides count as equal.
 */
package com.evvivo.common.camera;

/**
 * A camera image size in pixels.
 */
public final class CameraSize {

    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof CameraSize && ((CameraSize) o).width == width && ((CameraSize) o).height == height;
    }

    @Override
    public int hashCode() {
        // For example, 1280x720 hashes to 31 * 1280 + 720 = 40400.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
