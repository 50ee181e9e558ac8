package com.prirero.android.utils;

/**
 * The render values of blocks whose data source asks that its response is not rendered: a shared
 * marker instance that holds no values.
 */
public final class DoNotRenderValues extends RenderValues {

    public static final DoNotRenderValues instance = new DoNotRenderValues();

    private DoNotRenderValues() {
        super();
    }

    @Override
    public Object put(String key, Object value) {
        // The marker stays empty, so nothing rendered with it picks up values.
        return null;
    }
}
