/*
 * Package-private single-method contract for deciding whether a document may be archived.
 */
package com.priretec.courier.arch;

import com.priretec.courier.doc.Doc;

interface IArchiveDocFilter
{
	/**
	 * Implementations return true when the given document should be archived.
	 */
	boolean isArchivable(Doc doc);
}
