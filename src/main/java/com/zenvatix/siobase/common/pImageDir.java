package com.zenvatix.siobase.common;

import java.io.File;

/**
 * The app's local image folder ("images" under its files folder).
 */
public class pImageDir {

	/** Deletes every cached image. */
	public static void DeleteAllImages() {
		File[] FILES = new File(psCommon.context.getFilesDir(), "images").listFiles();
		if (FILES != null)
			for (File F : FILES)
				F.delete();
	}
}
