package transform;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * An ordered list of transformation steps. apply() runs them first to last, each on the result of
 * the one before; then() appends the steps of another chain.
 */
public class ChainableTransformationChain {
    private final List<Function1<Object, Object>> steps;

    public ChainableTransformationChain() {
        this(new ArrayList<Function1<Object, Object>>());
    }

    public ChainableTransformationChain(List<Function1<Object, Object>> steps) {
        // The list is copied, so the caller's list and this chain do not change each other.
        this.steps = new ArrayList<>(steps);
    }

    /** Starts a new chain with the steps of this one, so that extending it leaves this one as is. */
    public ChainableTransformationChain chain() {
        // A chain built from a copy of these steps; steps added to either one later do not reach
        // the other.
        return new ChainableTransformationChain(steps);
    }

    /** Appends the steps of next after the steps of this chain and returns this chain. */
    public ChainableTransformationChain then(ChainableTransformationChain next) {
        // then(this) repeats the chain's own steps once, because addAll copies the list before
        // appending.
        steps.addAll(next.steps);
        // This chain is changed and returned, so any holder of it sees the new steps too.
        return this;
    }

    /** Appends one step and returns this chain. */
    public ChainableTransformationChain then(Function1<Object, Object> step) {
        steps.add(step);
        return this;
    }

    public Object apply(Object input) {
        Object result = input;
        for (Function1<Object, Object> step : steps) {
            // An empty chain returns the input unchanged; a step's null result goes on to the next
            // step.
            result = step.invoke(result);
        }
        return result;
    }
}
