package ru.priretec.courier.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Чтение zip-архива, имена элементов которого записаны в кодировке CP866 (архиваторы DOS и Windows);
 * имена с флагом UTF-8 читаются в UTF-8. Поток отдаёт содержимое текущего элемента.
 */
public class ZipInRus extends FilterInputStream {

	public ZipInRus(File file) throws IOException {
		this(new BufferedInputStream(new FileInputStream(file)));
	}

	public ZipInRus(InputStream in) {
		super(new ZipInputStream(in, Charset.forName("Cp866")));
	}

	public ZipEntryRus getNextEntry() throws IOException {
		ZipEntry entry = ((ZipInputStream) in).getNextEntry();
		return entry == null ? null : new ZipEntryRus(entry);
	}

	public void closeEntry() throws IOException {
		((ZipInputStream) in).closeEntry();
	}
}
