package app.billing3;

/**
 * Holds a single string value.
 */
public final class Token {
  public final String value;

  /**
   * Stored as given; null is not rejected.
   */
  public Token(String value) {
    this.value = value;
  }
}
