/*
 * A link run with editor access, document content and an edit position.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;

public interface IExtEditLink {

	public void invoke(IEditActionAccess controller, DocContent content, EditPosition pos);
	
}
