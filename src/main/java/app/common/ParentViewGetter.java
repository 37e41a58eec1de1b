/*
 * A Kotlin function object that maps a view to its parent when that parent is itself a View.
 * Calling it repeatedly walks up one level at a time until it returns null.
 */
package app.common;

import android.view.View;
import android.view.ViewParent;
import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata
final class ParentViewGetter extends Lambda<View> implements Function1<View, View> {

    static {
        new ParentViewGetter();
    }

    public ParentViewGetter() {
        super(1);
    }

    // Returns the view's parent when that parent is itself a View, otherwise null.
    @Override
    public final View invoke(View view) {
        View rView = null;
        // Throws NullPointerException for a null view, as required by the Kotlin non-null
        // parameter named it.
        Intrinsics.checkNotNullParameter(view, "it");
        ViewParent parent = view.getParent();
        // The topmost view's parent is a ViewParent that is not a View, so the root of a hierarchy
        // maps to null.
        if (parent instanceof View) {
            rView = (View) parent;
        }
        return rView;
    }
}
