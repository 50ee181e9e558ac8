package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

/**
 * Picks the nav document class from the "type" property through {@link NavType}. A type whose
 * class is missing, or that does not fit the class asked for (reading a RowNavDoc from a document
 * of another type), gives the class asked for.
 */
public class NavTypeIdResolver extends TypeIdResolverBase {

    private JavaType baseType;

    @Override
    public void init(JavaType baseType) {
        this.baseType = baseType;
    }

    @Override
    public String idFromValue(Object value) {
        return ((NavDoc) value).getNavType().getNavString();
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        return value != null ? idFromValue(value) : null;
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) {
        final Class<? extends NavDoc> cls = NavType.fromNavString(id).getNavDocClass();
        if (cls == null || cls == baseType.getRawClass() || !baseType.getRawClass().isAssignableFrom(cls)) {
            return baseType;
        }
        return context.constructSpecializedType(baseType, cls);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }
}
