/*
 * Wraps a DocAttach so extension code can work with an attachment through the Attach interface,
 * either building a new one of a named type from a file or wrapping an existing one. Property
 * names are the system names of the data's parameter keys; reads look a parameter up by name,
 * writes store the value as text. getWrapped hands the inner object to package code that adds or
 * removes it in a container.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class AttachImpl implements Attach {
	private DocAttach attach;

	AttachImpl(String type, File file, boolean removeSource)
			throws EUnknownAttachType {
		// An unknown type name throws EUnknownAttachType before anything is built.
		AttachType attachType = AttachBuilder.getInstance().findAttachType(
				type);
		attach = attachType.createAttach(attachType.createData());
		attach.setDataFile(file);
		attach.getData().setRemoveSource(removeSource);
	}

	AttachImpl(DocAttach attach) {
		this.attach = attach;
	}

	public Collection<String> getProperties() {
		Collection<String> names = new ArrayList<String>();
		for (AttachParam param : attach.getData().getParams().keySet()) {
			names.add(param.getSystemName());
		}
		return names;
	}

	public Object getProperty(String name) {
		return attach.getData().getParam(AttachParam.getParam(name));
	}

	public void setProperty(String name, Object value) throws Exception {
		attach.getData().setTextParam(name, value.toString());
	}

	public long readData(OutputStream outputStream) throws SQLException,
			IOException {
		return attach.getData().readData(outputStream);
	}

	public void setDataFile(File dataFile) {
		attach.setDataFile(dataFile);
	}

	@Override
	public Attach copy() {
		try {
			return new AttachImpl(attach.copy());
		} catch (Exception ignore) {
			Msg.logStackTrace(ignore);
			return null;
		}
	}

	DocAttach getWrapped() {
		return attach;
	}
}
