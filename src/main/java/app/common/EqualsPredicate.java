/*
 * A stateful predicate that returns false only for the first element equal to $value. A shared
 * BooleanRef records that the match has been seen. Because that state never resets, an instance
 * serves a single pass over a single sequence.
 */
package app.common;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

@Metadata
final class EqualsPredicate extends Lambda<Boolean> implements Function1<Object, Boolean> {
    public final Object $value;
    public final Ref.BooleanRef $this_dropWhile;

    public EqualsPredicate(Ref.BooleanRef ref, Object obj) {
        super(1);
        this.$this_dropWhile = ref;
        this.$value = obj;
    }

    // Rejects only the first element equal to the value; everything else passes.
    @Override
    public final Boolean invoke(Object obj) {
        boolean z;
        Ref.BooleanRef ref = this.$this_dropWhile;
        // Equality uses Intrinsics.areEqual, which treats null safely. For example, value 2 over
        // [1, 2, 3, 2] yields true, false, true, true.
        if (ref.element || !Intrinsics.areEqual(obj, this.$value)) {
            z = true;
        } else {
            ref.element = true;
            z = false;
        }
        return Boolean.valueOf(z);
    }
}
