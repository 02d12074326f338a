/*
 * A named integer stat: a key and its value.
 */
package unnamed;

public class StatUpdate {
	public String key;
	public int value;
}
