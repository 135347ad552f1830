package com.belsatia.common.tool;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class ToolFile {

	/**
	 * Copies the file to the stream; the stream stays open and the file stays.
	 */
	public static void exportFile(OutputStream out, File file) {
		try {
			Files.copy(file.toPath(), out);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
