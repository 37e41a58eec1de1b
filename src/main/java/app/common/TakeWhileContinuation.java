/*
 * Suspension state for TakeWhileFlow's collect. It holds the resumed result, the label and the
 * collector in L$0. On resume it calls collect again with itself as the continuation.
 */
package app.common;

@DebugInfo(c = "kotlinx.coroutines.flow.FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1", f = "Limit.kt", l = {120}, m = "collect")
@KotlinClassInfo
public final class TakeWhileContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public TakeWhileCollector L$0;
    public final TakeWhileFlow this$0;

    public TakeWhileContinuation(TakeWhileFlow flow, ContinuationRef continuation) {
        super(continuation);
        this.this$0 = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit flags label as a resumption, following the Kotlin coroutine
        // convention. The low bits still hold the suspension point.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
