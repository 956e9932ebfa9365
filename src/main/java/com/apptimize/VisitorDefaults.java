package com.apptimize;

public class VisitorDefaults implements Visitor {

    @Override
    public boolean visitExperiment(final ExperimentDefinition experiment) {
        return true;
    }

    @Override
    public boolean visitPage(final Page pageConfiguration) {
        return true;
    }

    @Override
    public boolean visitFilter(final Filter screenConfiguration) {
        return true;
    }

    @Override
    public boolean visitAction(final ConfigPayload action) {
        return true;
    }

    @Override
    public boolean visitVariant(final Action variant) {
        return true;
    }

    @Override
    public boolean visitStyleGroup(final PageEntry styleGroup) {
        return true;
    }

    @Override
    public boolean visitStyle(final Style style) {
        return true;
    }

    @Override
    public boolean visitElement(final Element element) {
        return true;
    }

}
