package com.apptimize;

class Placeholder {
    /**
     * Builds a path step for the class, inside the optional enclosing class, at the optional index.
     */
    static TargetId create(String key, Class<?> cls, Class<?> parent, Integer index) {
        return new TargetId(key, cls.getName(), parent == null ? null : parent.getName(), index);
    }
}
