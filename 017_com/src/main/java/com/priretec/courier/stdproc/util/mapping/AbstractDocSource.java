/*
 * The abstract contract for a place in a document that a mapping reads a value from and writes a
 * dictionary value into; its methods are package-private, so every subclass must live in this
 * package.
 */
package com.priretec.courier.stdproc.util.mapping;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

public abstract class AbstractDocSource {
	abstract String getValue(IEditActionAccess editActionAccess, DocContent docContent) throws Exception;
	abstract void setValue(IEditActionAccess editActionAccess, DocContent docContent, String value);
}
