package com.apptimize;

import java.util.Iterator;

class ChildVisitorTask extends VisitorBase {
	final VisitorPipeline this$0;

	ChildVisitorTask(final VisitorPipeline visitorPipeline) {
		this.this$0 = visitorPipeline;
	}

	@Override
	public void visitNode(final VisitableNode node) {
		int guard = BaseJsonAdapter.guard;
		for (Iterator<BaseJsonAdapter<?, ?>> iterator = this$0.adapters.iterator(); iterator.hasNext();) {
			final BaseJsonAdapter<?, ?> adapter = iterator.next();
			adapter.apply(node);
			if (guard != 0) {
				break;
			}
		}
	}

}
