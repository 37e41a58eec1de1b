/*
 * Builds the matrix that maps a view's local coordinates into a CoordinatorLayout's coordinate
 * space by walking up the view's parent chain.
 */
package app.common;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoordinatorMatrixUtils {
    public static final ThreadLocal<Matrix> tempMatrixHolder = new ThreadLocal<>();
    public static final ThreadLocal tempRectHolder = new ThreadLocal<>();

    private CoordinatorMatrixUtils() {
    }

    /**
     * Recurses to the highest ancestor below the coordinator first, so each ancestor's offset and
     * transform are pre-multiplied before its child's. The given matrix is only modified, never
     * reset, so the caller supplies the starting transform.
     */
    public static void getDescendantMatrix(CoordinatorLayout coordinatorLayout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != coordinatorLayout) {
            View parentView = (View) parent;
            getDescendantMatrix(coordinatorLayout, parentView, matrix);
            // Subtracts the parent's scroll offset; a parent scrolled 30 pixels down shifts the
            // child up 30 in coordinator space.
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        // An identity matrix means the view has no rotation, scale or translation of its own, so
        // preConcat can be skipped.
        if (view.getMatrix().isIdentity()) {
            return;
        }
        matrix.preConcat(view.getMatrix());
    }
}
