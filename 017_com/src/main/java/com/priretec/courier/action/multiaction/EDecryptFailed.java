/*
 * Failure to decrypt a file: the message names the file and cause, which stays chained.
 */
package com.priretec.courier.action.multiaction;

import java.io.File;

class EDecryptFailed extends Exception {
	EDecryptFailed (File file, Throwable cause) {
		super ("Ошибка расшифровки файла " + file + ": " + cause, cause); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
