/*
 * Base for Visitor in which every typed visit method routes to the single abstract visitNode and
 * returns true, so a subclass handles all node kinds in one method.
 */
package com.apptimize;

public abstract class VisitorBase implements Visitor {
	public static int guard;

	/**
	 * Receives nodes of every kind; each typed visit method returns true afterwards, whatever
	 * visitNode does.
	 */
	public abstract void visitNode(final VisitableNode node);

	@Override
	public boolean visitPage(final Page page) {
		this.visitNode(page);
		return true;
	}

	@Override
	public boolean visitExperiment(final ExperimentDefinition experiment) {
		this.visitNode(experiment);
		return true;
	}

	@Override
	public boolean visitFilter(final Filter filter) {
		this.visitNode(filter);
		return true;
	}

	@Override
	public boolean visitAction(final ConfigPayload payload) {
		this.visitNode(payload);
		return true;
	}

	@Override
	public boolean visitVariant(final Action variant) {
		this.visitNode(variant);
		return true;
	}

	@Override
	public boolean visitStyleGroup(final PageEntry styleGroup) {
		this.visitNode(styleGroup);
		return true;
	}

	@Override
	public boolean visitStyle(final Style style) {
		this.visitNode(style);
		return true;
	}

	@Override
	public boolean visitElement(final Element element) {
		this.visitNode(element);
		return true;
	}
}
