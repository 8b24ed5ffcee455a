/*
 * Mutable pair of a decomposer and the group state computed for it.
 */
package lattice;

import algebra.Element;
import algebra.Group;

public final class DecompositionState implements Element {
    public Decomposer decomposer;
    public Group state;
}
