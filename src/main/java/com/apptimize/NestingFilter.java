/*
 * Boolean adapter over the node walk: isSelected reports the value for the current node, and
 * setVisitor supplies the visitor whose saved index picks the arm of each Filter.
 */
package com.apptimize;

/**
 * Follows whether the current node lies on the arms the walk's visitor chose: an arm of a filter is on them when
 * its filter is and it is the arm at the index the visitor holds for that filter.
 */
class NestingFilter extends BaseJsonAdapter<VisitableNode, Boolean> {
    private ConditionalVisitor visitor;

    NestingFilter() {
        super(VisitableNode.class, Boolean.TRUE);
    }

    boolean isSelected() {
        return current();
    }

    @Override
    protected Boolean identity(VisitableNode node) {
        VisitableNode parent = parent();
        if (!(parent instanceof Filter)) {
            return current();
        }
        Integer index = ConditionalVisitor.savedIndexOf(this.visitor);
        // With saved index 1 and children [a, b, c], only b stays selected, and a null saved index
        // deselects every arm; indexOf uses equals, so the first equal child counts.
        return current() && index != null && ((Filter) parent).getChildren().indexOf(node) == index;
    }

    static ConditionalVisitor setVisitor(NestingFilter filter, ConditionalVisitor visitor) {
        filter.visitor = visitor;
        return visitor;
    }
}
