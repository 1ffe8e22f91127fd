/*
 * Checks that a document carries the attaches its flag fields demand. init turns AttType elements
 * from the configuration into Attributes entries. checkDoc reads each entry's flag field and, when
 * it holds "1", looks for an attach whose type system name equals the entry's type. Names of
 * missing types are collected in ErrType, which is cleared at the start of every check and then
 * passed to fail.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверка наличия вложения указанного типа
 * 
 */
public class CheckAttach extends AbstractCheckProc {

	private String ErrType = "";

	private ArrayList attributes = new ArrayList();

	public CheckAttach() {
		super("Проверка вложений");
	}

	public void init(Element xnode) {
		super.init(xnode);

		// getElementsByTagName matches AttType elements at any depth, and entries are appended, so
		// a second init call adds duplicates.
		NodeList xlist = xnode.getElementsByTagName("AttType");
		for (int i = 0, n = xlist.getLength(); i < n; i++) {
			Element xf = (Element) xlist.item(i);
			attributes.add(new Attributes(xf.getAttribute("tp"), xf.getAttribute("name"), xf.getAttribute("cf")));
		}
	}

	/** @see com.priretec.courier.proc.check.AbstractCheckProc#checkDoc(com.priretec.courier.doc.DocContent) */
	public void checkDoc(DocContent doc) throws ECheckFailed {

		boolean p = false;
		ErrType = "";
		for (int i = 0, n = attributes.size(); i < n; i++) {
			// DocAttach ==> AttachType ==> systemName
			Attributes att = (Attributes) attributes.get(i);
			String attp = att.getAttType();
			String attpname = att.getAttTypeName();
			// Only the exact value "1" demands the attach; any other value, null included, skips
			// the entry.
			if ("1".equals(doc.getField(att.getFieldCh()).getValue())) {
				for (Iterator it = doc.getAttaches().iterator(); p == false && it.hasNext();) {
					DocAttach da = (DocAttach) it.next();
					AttachType type = da.getAttachType();
					String sn = type.getSystemName();
					if (sn.equals(attp)) {
						p = true;
					}
				}
				if (p == false)
				{
					// Each missing type adds a newline and its name, so missing types named A and
					// B give "\nA\nB".
					ErrType = ErrType + "\n" + attpname;
				}
				p = false;
			}
		}

		// Fails whenever any required type is missing, including when the document has no attaches.
		if (!ErrType.equals("")) {
			fail(doc, ErrType);
		}
	}

	/**
	 * Описание ошибки.
	 * 
	 * @return Описание ошибки.
	 */
	public String getErrType() {
		return ErrType;
	}

	public void setErrType(String errType) {
		ErrType = errType;
	}

	/**
	 * @pbean.property.name Свойство
	 */
	public ArrayList getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList attributes) {
		this.attributes = attributes;
	}
}
