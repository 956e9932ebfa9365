/*
 * Has one callback per node kind of an experiment definition tree. An implementation must handle
 * every kind, and each callback returns false to stop a walker from going on, as the class comment
 * describes.
 */
package com.apptimize;

/**
 * Visits the nodes of an experiment definition tree. Each node's accept(Visitor) calls the method for its type.
 * The result tells a walker whether to go on with the node (its children, or the rest of the walk).
 */
public interface Visitor {
    boolean visitExperiment(ExperimentDefinition experiment);

    boolean visitPage(Page page);

    boolean visitFilter(Filter filter);

    boolean visitAction(ConfigPayload payload);

    boolean visitVariant(Action variant);

    boolean visitStyleGroup(PageEntry styleGroup);

    boolean visitStyle(Style style);

    boolean visitElement(Element element);
}
