package com.prirero.android.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

/**
 * The one ObjectMapper of the app. It knows Kotlin data classes (jackson-module-kotlin) and
 * ignores JSON keys the target class does not declare, since server documents and pushes carry
 * more keys than the app reads. An ObjectMapper is thread-safe once configured, so it is shared.
 */
public final class ObjectMapperFactory {

    private static final ObjectMapper objectMapper = createObjectMapper();

    private ObjectMapperFactory() {
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new KotlinModule.Builder().build());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
