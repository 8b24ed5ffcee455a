package crypto.params;

public interface AlgorithmParametersHolder {

    /**
     * Lets callers get the parameters object without knowing the concrete type.
     */
    y8.e getParameters();
}
