/*
 * Fluent builder that collects a name and keyed methods for a Receiver, then creates a Binding and
 * registers it in a BindingRegistry under that name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ObjectBindingBuilder {
    private Receiver target;
    private String name;
    private Map<String, Method> methods;

    public ObjectBindingBuilder(Receiver target) {
        super();
        this.target = target;
        // The name defaults to the target's runtime class name until setName replaces it.
        this.name = target.getClass().getName();

        this.methods = new HashMap<String, Method>();
    }

    public ObjectBindingBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ObjectBindingBuilder addMethod(String key, Method method) {
        // The method is made accessible so that non-public methods can be invoked later; adding
        // the same key again replaces the earlier method.
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    public Binding bindTo(BindingRegistry registry) {
        Binding binding = new Binding(target, registry, name, methods);
        /**
         * Automatically register self on supplied registry
         */
        registry.register(name, binding);
        return binding;
    }
}
