/*
 * Copies the values of the extended document attributes from a document in the source session to
 * its counterpart in the target session. The attribute manager singleton is looked up once, on the
 * first copy. The names of all attributes it knows are read, then values are read with the source
 * session as default and written with the target session as default.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.ExternalAttributeHelper;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.ExtendedDocAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Помощник-исполнитель. Внешние атрибуты документа.
 * 
 */
public class ExternalAttributeHelperImpl extends HelperImpl implements ExternalAttributeHelper {

	private DocAttributesManager manager = null;
	/**
	 * Marks that the lookup was tried, so a null instance is not requested again on later copies.
	 */
	private boolean initManager = false;

	public ExternalAttributeHelperImpl() {
		super(HelperType.EXTERTALATTRIBUTE_HELPER);
	}

	@Override
	public void copy(Doc targetDoc, Doc sourceDoc) throws Exception {
		if (manager == null && !initManager) {
			manager = DocAttributesManager.getInstance();
			initManager = true;
		}

		if (manager == null)
			return;

		List<ExtendedDocAttribute> attributes = manager.getAttributes();
		List<String> names = new ArrayList<>();
		for (ExtendedDocAttribute attribute : attributes)
			names.add(attribute.getName());

		changeToSourceSession();
		Map<String, Object> parameters = manager.getParameters(sourceDoc.getDBID(), names);
		// Nothing is written, and no session switch happens, when the source document has no
		// values.
		if (parameters == null || parameters.isEmpty())
			return;

		try {
			changeToTargetSession();
			manager.setParameters(targetDoc.getDBID(), parameters);
		}
		finally {
			// The source session becomes the default again even if writing throws.
			changeToSourceSession();
		}
	}

}
