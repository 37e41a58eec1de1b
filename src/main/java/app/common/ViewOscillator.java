/*
 * Oscillator variants that each write the value getValue gives for a frame position into one
 * property of a View. Subclasses override applyToView: one routes the value through a constraint
 * set held by the oscillator, one sets progress directly or by reflection, one does nothing, and
 * the rest call a single View setter.
 */
package app.common;

import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewOscillator extends OscillatorBase {

    public static class ConstraintOscillator extends ViewOscillator {
        /**
         * Set through setConstraintSet and passed to ConstraintApplier on every applyToView; until
         * then it is null.
         */
        public androidx.constraintlayout.widget.b constraintSet;

        /**
         * One-element buffer reused on every frame so applying a value does not allocate a new
         * array.
         */
        public final float[] values = new float[1];

        @Override
        public final void setConstraintSet(androidx.constraintlayout.widget.b c) {
            constraintSet = c;
        }

        @Override
        public final void applyToView(float framePosition, View view) {
            float returnValue = getValue(framePosition);
            // The buffer is overwritten on each call, so ConstraintApplier sees only the current
            // frame's value.
            values[0] = returnValue;
            ConstraintApplier.apply(constraintSet, view, values);
        }

    }


    public static class RotationOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            // getValue's result for this frame position goes to setRotation, which takes degrees.
            float rotation = getValue(framePosition);
            view.setRotation(rotation);
        }
    }

 
    public static class ProgressOscillator extends ViewOscillator {
        /**
         * Set once a view class lacks a public setProgress(float); after that this oscillator
         * skips every non-ProgressView, even one of a different class.
         */
        public boolean reflectionFailed = false;

        @Override
        public final void applyToView(float framePosition, View view) {
            if (view instanceof ProgressView) {
                ProgressView matchOscillationProgressView = (ProgressView) view;
                matchOscillationProgressView.setProgress(getValue(framePosition));
            } else {
                // Other views get a reflective setProgress(float) call; a missing method is remembered
                if (reflectionFailed) {
                    return;
                }

                Method mMethod = null;
                try {
                    // getMethod finds only public methods, inherited ones included, with exactly a
                    // float parameter; float.class is the primitive, so setProgress(Float) does
                    // not match.
                    mMethod = view.getClass().getMethod("setProgress", float.class);
                } catch (NoSuchMethodException e) {
                    reflectionFailed = true;
                }

                // Null here means the lookup just failed, so nothing is invoked on this frame
                // either.
                if (mMethod != null) {
                    try {
                        float value = getValue(framePosition);
                        // invoke boxes the float and calls the method; exceptions it raises arrive
                        // wrapped in InvocationTargetException.
                        mMethod.invoke(view, value);
                    } catch (IllegalAccessException e) {
                        // Access and invocation failures are only logged; reflectionFailed stays
                        // false, so the lookup and call are retried on the next frame.
                        Log.e("ViewOscillator", "unable to setProgress", e);
                    } catch (InvocationTargetException e) {
                        Log.e("ViewOscillator", "unable to setProgress", e);
                    }
                }
            }
        }
    }

    public static class RotationXOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setRotationX(getValue(framePosition));
        }
    }

    public static class RotationYOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setRotationY(getValue(framePosition));
        }
    }

    public static class ScaleXOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setScaleX(getValue(framePosition));
        }
    }

    public static class ScaleYOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setScaleY(getValue(framePosition));
        }
    }

    public static class TranslationXOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setTranslationX(getValue(framePosition));
        }
    }

    public static class TranslationYOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setTranslationY(getValue(framePosition));
        }
    }

    public static class TranslationZOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setTranslationZ(getValue(framePosition));
        }
    }

    public static class AlphaOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            // Values outside 0..1 are handed to setAlpha unchanged; no clamping is done here.
            view.setAlpha(getValue(framePosition));
        }
    }

    public static class ElevationOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {
            view.setElevation(getValue(framePosition));
        }
    }

    public static class NoOpOscillator extends ViewOscillator {
        @Override
        public final void applyToView(float framePosition, View view) {

        }
    }

    /**
     * Called per frame with the position to sample; each subclass decides which view property
     * receives the result.
     */
    public abstract void applyToView(float framePosition, View view);
}
