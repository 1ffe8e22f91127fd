/*
 * Helper with a single copy from a source Doc to a target Doc.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface DocEventsHelper extends Helper{
	
	void copy(Doc src, Doc tgt) throws Exception;

}
