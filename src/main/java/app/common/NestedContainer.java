/*
 * A constraint widget that owns a list of child widgets. It keeps each child's mParent pointing at
 * itself and resets the children's solver variables along with its own. On reset it empties the
 * list without resetting the children that were in it.
 */
package app.common;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import java.util.ArrayList;

public class NestedContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children;

    public NestedContainer() {
        this.children = new ArrayList<>();
    }

    @Override
    public void reset() {
        // Clears the list before super.reset; the removed children still have mParent set to this
        // container.
        this.children.clear();
        super.reset();
    }

    @Override
    public final void resetSolverVariables(Cache cache) {
        super.resetSolverVariables(cache);
        // The size is read once; nothing inside the loop adds or removes children.
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).resetSolverVariables(cache);
        }
    }

    public void propagateToChildren() {
        ArrayList<ConstraintWidget> list = this.children;
        // children is public and not final, so it can have been set to null from outside.
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = this.children.get(i);
            // Recurses depth-first, only into children that are themselves NestedContainer
            // instances.
            if (widget instanceof NestedContainer) {
                ((NestedContainer) widget).propagateToChildren();
            }
        }
    }

    // Moves the widget out of its previous container (resetting it) and into this one.
    public final void addChild(ConstraintWidget widget) {
        // Adding before removing matters when the old parent is this same container. Example: for
        // [a, b], adding a gives [a, b, a], and remove then drops the first a, leaving [b, a] with
        // a reset.
        this.children.add(widget);
        ConstraintWidget previousParent = widget.mParent;
        if (previousParent != null) {
            ((NestedContainer) previousParent).children.remove(widget);
            widget.reset();
        }
        widget.mParent = this;
    }

    public NestedContainer(int width, int height) {
        super(width, height);
        this.children = new ArrayList<>();
    }

    public NestedContainer(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.children = new ArrayList<>();
    }
}
