package com.apptimize;

import java.util.List;

public abstract class ItemListBuilder<T extends ItemListBuilder<T>> extends BaseBuilder<T, ItemList> {
    private List<AttributeSet> items;

    public ItemListBuilder(ConfigConstants config) {
        super(config);
    }

    public T setItems(List<AttributeSet> items) {
        this.items = items;
        return self();
    }

    @Override
    public ItemList build() {
        return new ItemList(this);
    }
}
