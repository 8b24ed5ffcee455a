/*
 * Contract for any object that reports a string name through getName.
 */
package json;

public interface Stringable {
    String getName();
}
