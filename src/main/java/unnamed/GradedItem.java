/*
 * An item entry that carries only a grade number.
 */
package unnamed;

public class GradedItem {
	public int grade;
}
