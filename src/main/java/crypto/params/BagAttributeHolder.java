package crypto.params;

import java.util.Enumeration;

import s6.n_2;

public interface BagAttributeHolder {


    /**
     * Attributes are stored under n_2 keys. getBagAttributeKeys enumerates those keys.
     */
    void setBagAttribute(n_2 key, s6.e encodable);


    s6.e getBagAttribute(n_2 key);


    Enumeration getBagAttributeKeys();
}
