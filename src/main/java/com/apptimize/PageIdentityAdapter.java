/*
 * Adapts Page objects by handing each one back unchanged from identity.
 */
package com.apptimize;

class PageIdentityAdapter extends BaseJsonAdapter<Page, Page> {

    public PageIdentityAdapter() {
        super(Page.class, null);
    }

    @Override
    protected Page identity(Page page) {
        return page;
    }
}
