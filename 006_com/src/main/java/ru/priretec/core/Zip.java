/*
 * Static helpers over java.util.zip that open an archive, read one entry into memory, add one
 * entry to an output archive and extract one entry to a file. Each closes the streams it opens
 * itself but leaves the passed ZipFile or ZipOutputStream open for the caller.
 */
package ru.priretec.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Чтение и запись элементов zip-архивов.
 */
public class Zip {

	private Zip() {
	}

	public static ZipFile open(File file) throws IOException {
		return new ZipFile(file);
	}

	/**
	 * Содержимое элемента архива; null, если элемента с таким именем нет.
	 */
	public static byte[] read(ZipFile zip, String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	public static void write(ZipOutputStream zos, String name, byte[] data) throws IOException {
		// Repeating a name already written makes ZipOutputStream throw a ZipException for a
		// duplicate entry.
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}

	/**
	 * The target file is created or overwritten; its parent directory must already exist.
	 */
	public static void unpackEntry(ZipFile zip, ZipEntry entry, File to) throws IOException {
		InputStream in = zip.getInputStream(entry);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				in.transferTo(out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
