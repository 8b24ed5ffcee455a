package crypto.params;

public interface DomainParametersHolder {

    /**
     * Lets callers read the domain parameters without knowing the concrete type.
     */
    DomainParameters getParameters();
}
