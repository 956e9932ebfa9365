/*
 * Collects named parameters into a map and wraps them in a ParameterSet. put returns the builder
 * for chaining, and a repeated name replaces the earlier parameter.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder
{
    private Map<String, Parameter<?>> params;

    public ParamsBuilder() {
        super();
        this.params = new HashMap<String, Parameter<?>>();
    }

    public ParamsBuilder put(final String name, final Parameter<?> parameter) {
        this.params.put(name, parameter);
        return this;
    }

    public ParameterSet build() {
        return new ParameterSet(this.params);
    }
}
