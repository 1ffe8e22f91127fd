/*
 * Helper whose single operation copies from a source Doc to a target Doc.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface SendDocHelper extends Helper{
	
	void copy(Doc src, Doc tgt) throws Exception;

}
