/*
 * Loads a fixed-size int table from the comma-separated asset LUT.array when it is constructed; a
 * read failure only prints a stack trace.
 */
package com.zenvibex.minuum.gesture2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class LookupTable {
	private static final int TABLE_SIZE = 19683;
	private int[] table = new int[TABLE_SIZE];

	public LookupTable(Context context) {
		try {
			InputStream in = context.getAssets().open("LUT.array");
			String str = readStream(in);
			in.close();
			String[] is = str.split(",");
			// Copies at most TABLE_SIZE entries: extra entries are ignored, and a shorter file
			// leaves the remaining slots at 0.
			for (int i = 0, numKeyIndices = is.length; i < numKeyIndices && i < TABLE_SIZE; ++i) {
				table[i] = Integer.parseInt(is[i]);
			}
		} catch (IOException e) {
			// On an IOException the table keeps whatever was parsed so far, which is all zeros if
			// the asset could not be opened.
			e.printStackTrace();
		}
	}

	// Reads the whole stream as a single token.
	public String readStream(InputStream is) {
		Scanner scanner = new Scanner(is).useDelimiter("\\A");
		// An empty stream has no token, so the result is an empty string rather than an exception
		// from next().
		return scanner.hasNext() ? scanner.next() : "";
	}
}
