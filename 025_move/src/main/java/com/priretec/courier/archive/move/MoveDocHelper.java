/*
 * Helper that creates a Doc from a source Doc, removes source Docs from model or archive, and
 * restores links.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.Doc;

public interface MoveDocHelper extends Helper{

	Doc createDoc(Doc src) throws Exception;

	void removeFromModel(Doc src) throws Exception;

	void removeFromArchive(Doc sourceDoc) throws Exception;

	void restoreLinks() throws Exception;

}
