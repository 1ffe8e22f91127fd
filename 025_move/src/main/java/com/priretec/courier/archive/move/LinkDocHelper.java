/*
 * Helper with a per-document copy from source to target Doc plus a separate, argument-free
 * restoreLinks step.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface LinkDocHelper extends Helper{
	
	void copy(Doc src, Doc tgt) throws Exception;

	void restoreLinks() throws Exception;

}
