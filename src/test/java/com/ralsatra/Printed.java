/*
 * Captures what a Runnable prints to System.out as text, and restores the previous stream even
 * when the Runnable throws.
 */
package com.ralsatra;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a sample main prints on System.out. */
public class Printed {

	public static String by(Runnable main) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(stdout);
		}
		// Decoded with the platform default charset.
		return out.toString();
	}
}
