/*
 * Sends a node first to one visitor and then to the other; the fields are protected so a subclass
 * such as VisitorPipeline can set them after calling super.
 */
package com.apptimize;

public class PairVisitor extends VisitorBase {

	protected Visitor first;

	protected Visitor second;

	public PairVisitor(final Visitor first, final Visitor second) {

		this.first = first;

		this.second = second;

	}

	@Override
	public void visitNode(final VisitableNode node) {

		node.accept(first);

		node.accept(this.second);

	}

}
