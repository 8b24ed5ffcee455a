/*
 * Turns any element into a DecompositionState that holds the decomposer's basis mapped through the
 * group. Input already built for this same decomposer is returned as is.
 */
package lattice;

import app.billing3.CalendarTitleFormatter;

import algebra.ChainableValue;
import algebra.Element;
import algebra.Group;
import algebra.Transform;

public final class CommitmentFactory implements Transform {
    public final Decomposer decomposer;
    public final Group group;

    public CommitmentFactory(Decomposer decomposer, Group group) {
        this.decomposer = decomposer;
        this.group = group;
    }

    @Override
    public final Element apply(Element factor) {
        var factorState = factor instanceof DecompositionState ? (DecompositionState) factor : null;

        Decomposer decomposer = this.decomposer;
        // Uses identity comparison, and a null state still forces a rebuild.
        if (factorState != null && factorState.decomposer == decomposer && factorState.state != null)
            return factorState;

        CalendarTitleFormatter basisRef = decomposer.getBasis();
        // The basis is fetched and mapped on every call that is not short-circuited. A payload
        // that is not a ChainableValue throws ClassCastException.
        Group state = this.group.map((ChainableValue) basisRef.payload);

        DecompositionState decompositionState = new DecompositionState();
        decompositionState.decomposer = this.decomposer;
        decompositionState.state = state;

        return decompositionState;
    }
}
