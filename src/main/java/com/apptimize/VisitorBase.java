package com.apptimize;

public abstract class VisitorBase implements Visitor {
	public static int guard;

	public abstract void visitNode(final VisitableNode node);

	@Override
	public boolean visitPage(final Page vf) {
		this.visitNode((VisitableNode) vf);
		return true;
	}

	@Override
	public boolean visitExperiment(final ExperimentDefinition ug) {
		this.visitNode((VisitableNode) ug);
		return true;
	}

	@Override
	public boolean visitFilter(final Filter md) {
		this.visitNode((VisitableNode) md);
		return true;
	}

	@Override
	public boolean visitAction(final ConfigPayload iz) {
		this.visitNode((VisitableNode) iz);
		return true;
	}

	@Override
	public boolean visitVariant(final Action bx) {
		this.visitNode((VisitableNode) bx);
		return true;
	}

	@Override
	public boolean visitStyleGroup(final PageEntry lq) {
		this.visitNode((VisitableNode) lq);
		return true;
	}

	@Override
	public boolean visitStyle(final Style h) {
		this.visitNode((VisitableNode) h);
		return true;
	}

	@Override
	public boolean visitElement(final Element ik) {
		this.visitNode((VisitableNode) ik);
		return true;
	}
}
