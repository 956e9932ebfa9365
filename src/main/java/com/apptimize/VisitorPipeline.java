/*
 * Combines visitors so that one node visit runs, in order: the registered JSON adapters, the
 * supplied visitor, a pass over the node's children back through this pipeline, and a
 * ValueVisitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class VisitorPipeline extends PairVisitor {

	List<BaseJsonAdapter<?, ?>> adapters = new ArrayList<>();

	public VisitorPipeline(final Visitor visitor) {
		// Nulls are passed because the child visitors need this, which cannot be used in the super
		// call; both fields are assigned immediately after.
		super(null, null);
		int guard = BaseJsonAdapter.guard;
		this.first = new PairVisitor(new ChildVisitorTask(this), visitor);
		this.second = new PairVisitor(new ViewTaskSource(this), new ValueVisitor(this));
		if (BaseRunnable.enabled) {
			guard++;
			BaseJsonAdapter.guard = guard;
		}
	}

	/**
	 * Returns this for chaining; adapters are read at visit time and applied in the order they
	 * were added.
	 */
	public VisitorPipeline add(final BaseJsonAdapter<?, ?> adapter) {
		this.adapters.add(adapter);
		return this;
	}

}
