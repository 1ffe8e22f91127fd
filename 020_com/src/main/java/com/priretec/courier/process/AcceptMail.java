/*
 * Sets the document's state to the one with ID 9, then moves the document to the Archive folder
 * and returns the move's result.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;

import ru.priretec.pens.PensUtil;

public class AcceptMail extends DocProcess {
	// 	Archive
	public boolean execute( Doc doc ) throws Exception {
		doc.setState( DocState.getDocStateByID( 9 ) );
		return PensUtil.move2Folder( doc, "Archive" ); 
	}
}
