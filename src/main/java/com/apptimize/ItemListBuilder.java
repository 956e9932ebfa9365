/*
 * Builder for ItemList requests: setItems stores the list, returning self() keeps chained calls
 * typed as the subclass, and build hands the builder itself to ItemList.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemListBuilder<T extends ItemListBuilder<T>> extends RequestBuilder<T, ItemList> {
    List<ValueMap> items;

    public ItemListBuilder(ConfigConstants kind) {
        super(kind);
    }

    public T setItems(List<ValueMap> items) {
        // Stores the caller's list by reference without copying.
        this.items = items;
        return self();
    }

    @Override
    public ItemList build() {
        return new ItemList(this);
    }
}
