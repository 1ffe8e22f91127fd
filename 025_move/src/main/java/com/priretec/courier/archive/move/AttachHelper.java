/*
 * Helper that copies attachments from a source Doc to a target Doc.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface AttachHelper extends Helper{

	void copyAttaches(Doc src, Doc tgt) throws Exception;

}
