/*
 * Holds the app edition as a mutable static, FREE by default.
 */
package ru.zallalix.matrix.classes;

public class AppInfo {
	public static int VERSION = VERSION_VALUE.FREE;
	public class VERSION_VALUE {
		public static final int TEST = 0;
		public static final int FREE = 1;
		public static final int PRO = 2;
	}
}
