/*
 * Passes each child of a visited node to a wrapped visitor; in VisitorPipeline that visitor is the
 * pipeline itself, so the traversal recurses down the tree.
 */
package com.apptimize;

public class ViewTaskSource extends VisitorBase {

	private final Visitor visitor;

	public ViewTaskSource(final Visitor visitor) {
		this.visitor = visitor;
	}

	@Override
	public void visitNode(final VisitableNode node) {
		int guard = BaseJsonAdapter.guard;
		for (VisitableNode child : node.getChildren()) {
			child.accept(this.visitor);
			if (guard != 0) {
				break;
			}
		}
	}
}
