/*
 * Checks a proposed name and returns false after showing a warning when it is the empty string or
 * has leading or trailing whitespace, while a null name passes. Warnings go through a dialogs
 * worker that is created on first use unless one was set first.
 */
package com.priretec.courier.filterui.editor;

import java.awt.Component;

public class NameChecker {
	private static NameChecker instance;

	public static NameChecker getInstance() {
		if (instance == null) { instance = new NameChecker(); }
		return instance;
	}
	private NameChecker() { }

	boolean nameIsValid(final String newName, final Component parentComponent) {
		// A null name passes without any warning.
		if (newName == null) { return true; }
		// The && stops after the empty check, so an empty name shows one warning only; " a" is not
		// empty but differs from "a", so it warns and returns false.
		return !nameIsEmpty(newName, parentComponent) &&
				!nameHasLeadingOrTrailingSpaces(newName, parentComponent);
	}
	private boolean nameHasLeadingOrTrailingSpaces(final String newName, final Component parentComponent) {
		// trim strips every character up to U+0020, so tabs and newlines count as spaces too.
		boolean hasSpaces = !newName.equals(newName.trim());
		if (hasSpaces) { getMessageDialogsWorker().showNoLeadingTrailingSpacesWarning(parentComponent); }
		return hasSpaces;
	}
	private boolean nameIsEmpty(final String newName, final Component parentComponent) {
		boolean nameIsEmpty = "".equals(newName);
		if (nameIsEmpty) { getMessageDialogsWorker().showEmptyStringWarning(parentComponent); }
		return nameIsEmpty;
	}

	/**
	 * A null worker makes the getter create the default one again.
	 */
	void setDialogsWorker(MessageDialogsWorker dialogsWorker) {
		this.dialogsWorker = dialogsWorker;
	}
	MessageDialogsWorker getMessageDialogsWorker() {
		if (this.dialogsWorker == null) { this.dialogsWorker = new DefaultMessageDialogsWorker(); }
		return this.dialogsWorker;
	}
	interface MessageDialogsWorker {
		void showEmptyStringWarning(Component parentComponent);
		void showNoLeadingTrailingSpacesWarning(Component parentComponent);
	}
	private MessageDialogsWorker dialogsWorker;
}
