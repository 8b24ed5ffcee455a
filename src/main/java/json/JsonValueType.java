/*
 * Contract for named values that render their own JSON under given options.
 */
package json;

public interface JsonValueType extends Stringable {
    String toJson(JsonOptions jsonOptions);
}
