package com.apptimize;

public abstract class VisitorBase implements Visitor {
	public static int guard;

	public abstract void visitNode(final VisitableNode node);

	@Override
	public boolean visit(final Page vf) {
		this.visitNode((VisitableNode) vf);
		return true;
	}

	@Override
	public boolean visit(final PageSection ug) {
		this.visitNode((VisitableNode) ug);
		return true;
	}

	@Override
	public boolean visit(final Filter md) {
		this.visitNode((VisitableNode) md);
		return true;
	}

	@Override
	public boolean visit(final ConfigPayload iz) {
		this.visitNode((VisitableNode) iz);
		return true;
	}

	@Override
	public boolean visit(final Action bx) {
		this.visitNode((VisitableNode) bx);
		return true;
	}

	@Override
	public boolean visit(final BuildFlags lq) {
		this.visitNode((VisitableNode) lq);
		return true;
	}

	@Override
	public boolean visit(final Style h) {
		this.visitNode((VisitableNode) h);
		return true;
	}

	@Override
	public boolean visit(final Element ik) {
		this.visitNode((VisitableNode) ik);
		return true;
	}
}
