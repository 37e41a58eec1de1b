package app.common;

import android.view.View;
import android.view.ViewParent;

/**
 * This is a one-argument function object. Applying it repeatedly walks up the view tree until a
 * parent that is not a View yields null.
 */
@KotlinClassInfo
final class ParentViewGetter extends LambdaBase<View> implements SingleArgFunction<View, View> {

    static {
        new ParentViewGetter();
    }

    public ParentViewGetter() {
        super(1);
    }

    // Returns the view's parent when that parent is itself a View, otherwise null.
    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        View rView = null;
        KotlinChecks.requireParameter(view, "it");
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            rView = (View) parent;
        }
        return rView;
    }
}
