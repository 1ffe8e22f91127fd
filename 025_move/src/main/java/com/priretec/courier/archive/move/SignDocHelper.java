/*
 * Helper with one copy operation from a source Doc to a target Doc.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface SignDocHelper extends Helper{

	void copy(Doc src, Doc tgt) throws Exception;

}
