/*
 * Visitor that, at every node, calls restore on each of its pipeline's adapters in list order. It
 * never reads the node itself.
 */
package com.apptimize;

/**
 * The last step of a pipeline walk at a node: its adapters leave the node.
 */
class ValueVisitor extends VisitorBase {
    private final VisitorPipeline pipeline;

    ValueVisitor(VisitorPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void visitNode(VisitableNode node) {
        for (BaseJsonAdapter<?, ?> adapter : this.pipeline.adapters) {
            adapter.restore();
        }
    }
}
