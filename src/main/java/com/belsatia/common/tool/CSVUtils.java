/*
 * Exports a header row and data rows as a GBK-encoded CSV temp file. createCSVFile makes the file
 * name usable, writes every row through writeRow, flushes, and returns the file for the caller to
 * stream.
 */
package com.belsatia.common.tool;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.List;

public class CSVUtils {

	/**
	 * Writes the header row and the rows to a GBK temp file named after nameNoExt.
	 */
	public static File createCSVFile(List<Object> head, List<List<Object>> rows, String nameNoExt) {
		CsvWriter writer = null;
		try {
			// Characters that file names cannot hold become underscores, e.g. "a/b:c" gives
			// "a_b_c".
			String prefix = nameNoExt == null ? "export" : nameNoExt.replaceAll("[\\\\/:*?\"<>|]", "_");
			// createTempFile rejects prefixes shorter than three characters, so "ab" becomes
			// "ab___"; a random part and .csv follow it.
			File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, ".csv");
			// The file is removed when the JVM exits, not after it is sent.
			file.deleteOnExit();
			writer = new CsvWriter(file.getAbsolutePath(), ',', Charset.forName("GBK"));
			writeRow(writer, head);
			if (rows != null) {
				for (List<Object> row : rows) {
					writeRow(writer, row);
				}
			}
			writer.flush();
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private static void writeRow(CsvWriter writer, List<Object> row) throws IOException {
		if (row == null) {
			return;
		}
		String[] cells = new String[row.size()];
		for (int i = 0; i < cells.length; i++) {
			// A null cell becomes an empty field, and a null row (checked above) writes nothing.
			cells[i] = row.get(i) == null ? "" : row.get(i).toString();
		}
		writer.writeRecord(cells);
	}
}
