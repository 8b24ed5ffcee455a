package reflect;

/**
 * An element that refers to a type and exposes that type's classifier.
 */
public interface TypeRef extends Element {
	Classifier getClassifier();
}
