package reflect;

/**
 * A class reference known by qualified and simple name, serving as Container, Element and
 * Classifier at once.
 */
public interface ClassRef<T> extends Container, Element, Classifier {
   String getQualifiedName();

   String getSimpleName();

   @Override
   int hashCode();
}
