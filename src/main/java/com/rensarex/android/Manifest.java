package com.rensarex.android;

public final class Manifest {

	public static final class permission {

		/**
		 * This is the package name com.rensarex.android with ".permission.C2D_MESSAGE"
		 * appended.
		 */
		public static final java.lang.String C2D_MESSAGE="com.rensarex.android.permission.C2D_MESSAGE";

	}
}
