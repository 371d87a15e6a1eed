/*
 * Appends the given lines to the log file, each followed by a newline. The writer is closed even
 * when a write fails, and any IOException reaches the caller.
 */
package com.zenvatix.siobase.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The personal log file (files/siodroid.log).
 */
public class pLogger {

	public static void AddRawEntry(ArrayList<String> lines) throws IOException {
		FileWriter W = new FileWriter(new File(psCommon.context.getFilesDir(), "siodroid.log"), true);
		try {
			for (String LINE : lines)
				W.write(LINE + "\n");
		} finally {
			W.close();
		}
	}
}
