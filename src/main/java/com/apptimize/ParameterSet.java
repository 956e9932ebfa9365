/*
 * Wraps a copy of the given map read-only, so the set cannot change after construction; the
 * Parameter objects themselves are shared.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A fixed set of named parameters, made by {@link ParamsBuilder}.
 */
public class ParameterSet {
    final Map<String, Parameter<?>> params;

    ParameterSet(Map<String, Parameter<?>> params) {
        this.params = Collections.unmodifiableMap(new HashMap<String, Parameter<?>>(params));
    }
}
