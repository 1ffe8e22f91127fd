/*
 * Holds the incoming directory and the base of per-recipient outgoing directories for legacy bank
 * file exchange; setDefaults sets them to the drive roots I: and O:.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.si.transport.AccessContext;

import java.io.File;

/**
 * Контекст обмена файлами через каталоги входящих и исходящих документов.
 */
public class FileBankLegacyAccessContext extends AccessContext {
    static final long serialVersionUID = -7957673350497732369L;
    File incomeDir;
    File outgoneBaseDir;

    public String toString() {
	// After setDefaults this gives "[I:,O:]"; a field that was never set prints as "null".
	return new StringBuffer().append('[').append(incomeDir).append(',').append(outgoneBaseDir).append(']').toString();
    }

    public void setDefaults() {
	super.setDefaults();
	// Relative to the current directory on the chosen drive, not necessarily its root.
	incomeDir = new File("I:");
	outgoneBaseDir = new File("O:");
    }

    public File getIncomeDir() {
	return incomeDir;
    }

    public void setIncomeDir(File dir) {
	incomeDir = dir;
    }

    public File getOutgoneBaseDir() {
	return outgoneBaseDir;
    }

    public void setOutgoneBaseDir(File dir) {
	outgoneBaseDir = dir;
    }
}
