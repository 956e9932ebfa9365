/*
 * Checks at construction whether a class named by a stored string can be loaded. It logs an info
 * message if it can and reports a CLASS_NOT_FOUND diagnostic to the client's error reporter if it
 * cannot. matches tests a view against another stored class name by reflection.
 */
package com.apptimize;

import android.view.View;

public class OptionalDependency {

	private static final String TAG;
	private static final String[] STRINGS;

	// The strings are stored XOR-encoded and decoded once at class load.
	static {
		// Slot 2 is the class name loaded in check, slot 1 is the info message, and slot 0 is the
		// class name that matches tests against.
		STRINGS = new String[] { decrypt(""), decrypt(""), decrypt("") };
		TAG = OptionalDependency.class.getSimpleName();
	}

	private static String decrypt(final String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 50;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static void check(final ApptimizeClient client) {
		try {
			// Class.forName also initializes the class when it is found; only
			// ClassNotFoundException is caught.
			Class.forName(OptionalDependency.STRINGS[2]);
			Log.info(OptionalDependency.TAG, OptionalDependency.STRINGS[1]);
		} catch (ClassNotFoundException ex) {
			client.getErrorReporter().report(DiagnosticType.CLASS_NOT_FOUND);
		}
	}

	public OptionalDependency(final ApptimizeClient client) {
		check(client);
	}

	/**
	 * Being static, this works without constructing an instance, so it does not depend on check
	 * having run.
	 */
	public static boolean matches(final View view) {
		return ReflectUtil.isInstanceOf(view, OptionalDependency.STRINGS[0]);
	}
}
