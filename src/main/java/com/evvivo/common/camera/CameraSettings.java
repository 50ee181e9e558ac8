package com.evvivo.common.camera;

/**
 * The camera choices of an AR view. The constant names are what the camera reports to callers
 * (e.g. its supported positions and focus modes), so they must not change.
 */
public final class CameraSettings {

    private CameraSettings() {
    }

    public enum CameraPosition {
        /** Whichever camera the device opens first. */
        DEFAULT,
        BACK,
        FRONT
    }

    public enum CameraFocusMode {
        /** Focus once (auto focus on request). */
        ONCE,
        CONTINUOUS,
        OFF
    }

    /** The wanted preview resolution; AUTO picks one from the screen size. */
    public enum CameraResolution {
        AUTO(0, 0),
        SD_640x480(640, 480),
        HD_1280x720(1280, 720),
        FULL_HD_1920x1080(1920, 1080);

        private final int width;
        private final int height;

        CameraResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Landscape width in pixels; 0 for AUTO. */
        public int getWidth() {
            return width;
        }

        /** Landscape height in pixels; 0 for AUTO. */
        public int getHeight() {
            return height;
        }
    }
}
