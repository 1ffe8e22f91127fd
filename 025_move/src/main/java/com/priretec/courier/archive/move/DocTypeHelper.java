/*
 * Helper taking a DocType and a descriptor DocType; declares no checked exceptions.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.DocType;

public interface DocTypeHelper extends Helper{

	void initDescriptor(DocType docType, DocType descr);

}
