/*
 * Registered by ClientFactory's default Gson, so a JsonIgnore field is neither written nor read;
 * whole classes are never skipped.
 */
package com.dormevio.web;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Tells Gson to skip fields annotated with {@link JsonIgnore}.
 */

class JsonIgnoreExclusionStrategy implements ExclusionStrategy {

    public JsonIgnoreExclusionStrategy() {}

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(JsonIgnore.class) != null;
    }
}
