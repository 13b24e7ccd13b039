// Stand-in for the host engine: a script-side callback handed to a module. Not the real host.
package io.dcloud.uts;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionBase;

/**
 * A callback from the script side. Modules cache their Kotlin wrapper in {@code fnJS}; some registers
 * cast a callback straight to a Kotlin function type, so it is one of those too, taking as many
 * parameters as the script function declares ({@link #getArity()}, as a script function's length).
 */
public abstract class UTSCallback implements FunctionBase<Unit>, Function0<Unit>, Function1<Object, Unit>, Function2<Object, Object, Unit> {
    private Object fnJS;
    private final int arity;

    public UTSCallback(int arity) {
        this.arity = arity;
    }

    public UTSCallback() {
        this(1);
    }

    @Override
    public int getArity() {
        return arity;
    }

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

    @Override
    public Unit invoke() {
        call(new Object[0]);
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object first) {
        call(new Object[]{first});
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object first, Object second) {
        call(new Object[]{first, second});
        return Unit.INSTANCE;
    }
}
