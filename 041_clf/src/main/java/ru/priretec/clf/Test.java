/*
 * Builds a chain of four dotted logger names, sets INFO on the second and SEVERE on the third,
 * then prints each importance and logs FINE on each.
 */
package ru.priretec.clf;

// Пробный класс
public class Test {

	public Test()
	{
		
	}

	public static void main(String[] argv) {
		showLevelInheritance();
	}

	private static void showLevelInheritance() {
		Log l1 = Log.getLogger("l1");
		Log l2 = Log.getLogger("l1.l2");
		Log l3 = Log.getLogger("l1.l2.l3");

		l2.setImportance(Importance.INFO);

		Log l4 = Log.getLogger("l1.l2.l3.l4");

		// This clears every cached importance, so l4 re-derives its level instead of keeping the
		// one read at creation.
		l3.setImportance(Importance.SEVERE);

		System.out.println(l1.getImportance() + " " + l2.getImportance() + " "
				+ l3.getImportance() + " " + l4.getImportance());

		l1.fine("l1");
		l2.fine("l2");
		l3.fine("l3");
		l4.fine("l4");
	}
}
