/*
 * Supplies the BinaryFile attachment type with FileName and Comment as its default parameters; all
 * other behaviour, including reading and writing data, is inherited from AttachDataAdapter.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;

public class DefaultAttachDataAdapter extends AttachDataAdapter {

    private final static AttachParam[] PARAMS = new AttachParam[] { 
        AttachParam.getParam(AttachParams.FileName),
        AttachParam.getParam(AttachParams.Comment),
    };

    @Override
    public String[] getAttachTypes() {
        return new String [] { AttachTypes.BinaryFile.name() };
    }

	@Override
	protected AttachParam[] getDefaultParams() {
		return PARAMS;
	}

}
