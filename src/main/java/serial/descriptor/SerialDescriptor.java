/*
 * Describes a serializable type's name, kind and indexed child element descriptors.
 */
package serial.descriptor;

public interface SerialDescriptor {

    int getElementsCount();

    SerialDescriptor getElementDescriptor(int index);

    String getSerialName();

    SerialKind getKind();
}
