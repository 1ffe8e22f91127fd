/*
 * Binds one document field to a fill procedure built from a link element. It also holds two flags:
 * enabled, which decides whether FillGroup.processDoc runs the procedure, and customizable, which
 * decides whether the setup table lists it.
 */
package com.priretec.courier.proc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.util.xml.XMLTools;

import org.w3c.dom.Element;

public class Fill {

	private boolean enabled = true;
	private boolean customizable;
	private String fieldName;
	private IFillProc proc;

	static Fill createTestInstance() {
		return new Fill();
	}

	static Fill createTestInstance(boolean isCustomizable) {
		Fill f = new Fill();
		f.customizable = isCustomizable;
		return f;
	}

	private Fill()
	{
	}

	/**
	 * A link's own package attribute wins, and an empty one falls back to the group-level pkg. The
	 * named class is instantiated reflectively and must implement IFillProc. It receives the whole
	 * element in init before the field name is read.
	 */
	Fill(String pkg, Element xlink)
				throws Exception
	{
		String p = xlink.getAttribute("package");
		if( p.length() == 0 )
			p = pkg;
		String className = p + "." + xlink.getAttribute("proc");
		proc = (IFillProc)Class.forName(className).newInstance();
		proc.init(xlink);
		fieldName = xlink.getAttribute("field");
		initIsCustomizable(xlink);
	}

	void initIsCustomizable(Element xlink) {
		// Passes true as the fallback, so a link with no customizable attribute counts as
		// customizable.
		customizable = XMLTools.getBooleanAttribute(xlink, ATTRIBUTE_CUSTOMIZABLE, true);
	}
	private static final String ATTRIBUTE_CUSTOMIZABLE = "customizable";

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean v)
	{
		enabled = v;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public IFillProc getProc()
	{
		return proc;
	}

	public void fillDoc(DocContent dc)
				throws Exception
	{
		proc.fillDoc(dc, fieldName);
	}

	public boolean isCustomizable() {
		return customizable;
	}
}
