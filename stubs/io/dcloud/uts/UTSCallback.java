// Stand-in for the host engine: a script-side callback handed to a module. Not the real host.
package io.dcloud.uts;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionBase;

/**
 * A callback from the script side. Modules cache their Kotlin wrapper in {@code fnJS}; some registers
 * cast a callback straight to a Kotlin function type, so it is one of those too.
 */
public abstract class UTSCallback implements Function0<Unit>, Function1<Object, Unit>, Function2<Object, Object, Unit>, FunctionBase<Unit> {
    private Object fnJS;

    public Object getFnJS() {
        return fnJS;
    }

    public void setFnJS(Object fnJS) {
        this.fnJS = fnJS;
    }

    /** Called with the arguments the script function receives. */
    public abstract void call(Object[] args);

    public void invoke(Object... args) {
        call(args);
    }

    /** Kotlin's cast to a function type checks this arity; the registers cast callbacks to one-argument functions. */
    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Unit invoke() {
        call(new Object[0]);
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object a) {
        call(new Object[]{a});
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object a, Object b) {
        call(new Object[]{a, b});
        return Unit.INSTANCE;
    }
}
