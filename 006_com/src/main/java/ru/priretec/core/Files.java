package ru.priretec.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Работа с файлами: чтение, запись, копирование и временные файлы.
 */
public class Files {

	private Files() {
	}

	public static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	public static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void copy(File from, File to) throws IOException {
		write(to, read(from));
		to.setLastModified(from.lastModified());
	}

	/**
	 * Файл с заданным именем в новом временном каталоге; каталог и файл удаляются при выходе.
	 */
	public static File createTempFile(String name) throws IOException {
		File dir = java.nio.file.Files.createTempDirectory("courier").toFile();
		dir.deleteOnExit();
		File file = new File(dir, new File(name).getName());
		file.deleteOnExit();
		return file;
	}

	/**
	 * Файл с заданным именем в каталоге отладки (свойство priretec.courier.debugdir, по умолчанию debug).
	 */
	public static File createDebugFile(String name) throws IOException {
		File dir = new File(System.getProperty("priretec.courier.debugdir", "debug"));
		dir.mkdirs();
		return new File(dir, new File(name).getName());
	}

	/**
	 * Можно ли читать и изменять файл (и его каталог, чтобы файл можно было перенести).
	 */
	public static boolean checkAccessRights(File file) {
		File dir = file.getAbsoluteFile().getParentFile();
		return file.canRead() && file.canWrite() && (dir == null || dir.canWrite());
	}
}
