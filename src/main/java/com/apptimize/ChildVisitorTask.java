/*
 * Visitor that hands a visited node to the JSON adapters registered on its owning VisitorPipeline,
 * in the order they were added.
 */
package com.apptimize;

import java.util.Iterator;

class ChildVisitorTask extends VisitorBase {
	final VisitorPipeline visitorPipeline;

	ChildVisitorTask(final VisitorPipeline visitorPipeline) {
		this.visitorPipeline = visitorPipeline;
	}

	@Override
	public void visitNode(final VisitableNode node) {
		int guard = BaseJsonAdapter.guard;
		// The pipeline's list is read at visit time, so adapters added after construction are
		// applied too.
		for (Iterator<BaseJsonAdapter<?, ?>> iterator = visitorPipeline.adapters.iterator(); iterator.hasNext();) {
			final BaseJsonAdapter<?, ?> adapter = iterator.next();
			adapter.apply(node);
			if (guard != 0) {
				break;
			}
		}
	}

}
