package app.common;

@KotlinClassInfo
final class EqualsPredicate extends LambdaBase<Boolean> implements SingleArgFunction<Object, Boolean> {
    public final Object $value;
    /**
     * This flag flips once at the first match. For example, filtering [a, b, a] against a keeps b
     * and the second a.
     */
    public final Refs.BoolRef $this_dropWhile;

    public EqualsPredicate(Refs.BoolRef ref, Object obj) {
        super(1);
        this.$this_dropWhile = ref;
        this.$value = obj;
    }

    // Rejects only the first element equal to the value; everything else passes.
    @Override
    public final Object invoke(Object obj) {
        boolean z;
        Refs.BoolRef ref = this.$this_dropWhile;
        if (ref.value || !KotlinChecks.areEqual(obj, this.$value)) {
            z = true;
        } else {
            ref.value = true;
            z = false;
        }
        return Boolean.valueOf(z);
    }
}
