package crypto.params;

import javax.crypto.interfaces.DHKey;

import y8.i_2;

public interface DHKeyWithParameters extends DHKey
{
    /**
     * Sits beside DHKey.getParams() and returns an i_2 rather than a DHParameterSpec.
     */
    i_2 getParameters();
}
