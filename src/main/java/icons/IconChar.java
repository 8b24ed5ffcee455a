/*
 * A contract for any value that can report one char through getCharacter.
 */
package icons;

public interface IconChar {
	char getCharacter();
}
