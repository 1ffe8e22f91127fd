/*
 * Wraps a ZipEntry from ZipInRus and exposes only its name, time and directory flag.
 */
package ru.priretec.courier.zip;

import java.util.Date;
import java.util.zip.ZipEntry;

/**
 * Элемент архива, прочитанный через ZipInRus.
 */
public class ZipEntryRus {

	private final ZipEntry entry;

	ZipEntryRus(ZipEntry entry) {
		this.entry = entry;
	}

	public String getName() {
		return entry.getName();
	}

	/**
	 * An entry with no stored time gives -1, a Date one millisecond before the epoch.
	 */
	public Date getTime() {
		return new Date(entry.getTime());
	}

	public boolean isDirectory() {
		return entry.isDirectory();
	}
}
