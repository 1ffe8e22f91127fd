/*
 * Computes a virtual field's value by running a stored script through ToolsScript on the document
 * content. Either init stores the script text, taken from the element's text or the "script"
 * parameter, and one of them must run before evaluation. A non-negative row index limits every
 * table of the content to that single row; the two-argument overload passes -1, so no limit is
 * set. Script errors are logged, shown in an error box and turned into an empty string.
 */
package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class ScriptOAPI extends AbstractVFieldProc implements
		IVFieldProcWithIndex {
	private String text;

	public ScriptOAPI() {
		super("Сценарий OAPI");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);

		initScript(XMLTools.getNodeText(xnode));
	}

	@Override
	public void init(ArrayList params) {
		super.init(params);

		initScript((String) Parameter.getParameterFor(params, "script"));
	}

	private void initScript(String text) {
		this.text = text;
	}

	@Override
	public String getFieldValue(Doc doc, DocContent dc, int rowIndex) {
		// A fresh ToolsScript for each call keeps one call's row limits out of the next.
		ToolsScript script = new ToolsScript();

		if (rowIndex >= 0) {
			// Restrict every table of the document to the given row
			Map<String, int[]> mapTableRows = new HashMap<String, int[]>();

			for (Iterator<String> it = dc.getTables().elementNames(); it
					.hasNext();) {
				mapTableRows.put(it.next(), new int[] { rowIndex });
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mapTableRows", mapTableRows);

			script.setParams(params);
		}

		script.setScriptBody(text);
		script.setSrcDoc(dc);

		try {
			Object value = script.getValue();
			// A null script result yields an empty string.
			return value != null ? value.toString() : "";
		} catch (Exception e) {
			Msg.logStackTrace(e);

			MsgBox.showErrorMessage("Ошибка обработки сценария", e);
			return "";
		}
	}

	@Override
	public String getFieldValue(Doc doc, DocContent dc) {
		return getFieldValue(doc, dc, -1);
	}
}
