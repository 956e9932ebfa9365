/*
 * Concrete PropertiesBuilder that returns itself from self, letting inherited setters chain as
 * QueryBuilder.
 */
package com.apptimize;

class QueryBuilder extends PropertiesBuilder<QueryBuilder> {

    protected QueryBuilder(ConfigConstants currentConstants) {
        super(currentConstants);
    }

    @Override
    protected QueryBuilder self() {
        return this;
    }
}
