package reflect;

import java.util.List;

/**
 * A classifier for a type parameter, exposing the types that bound it from above.
 */
public interface TypeParam extends Classifier {
   List<TypeRef> getUpperBounds();
}
