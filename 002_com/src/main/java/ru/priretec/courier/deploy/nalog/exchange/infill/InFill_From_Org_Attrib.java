/*
 * Copies organisation attributes into document fields. init builds a map from each dictionary ID
 * to its target field; execute looks up the current organisation's value in the org_attrib
 * dictionary for every entry and writes it into the document content, but only when
 * MNSUtils.getISUP accepts the organisation's system name.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * Заполнение полей документа из словарика организации.
 * Каждый элемент настройки задаёт атрибуты:
 *     dict - ID словарика,
 *     doc  - имя поля документа, в которое записывается значение из словарика организации.
 */
public class InFill_From_Org_Attrib implements InFillProcedure {

    public Doc doc;
    public Map<String, String> dictDocMap;

    @Override
    public void init(Doc doc_, MNSParser mns_perser_, NodeList inFillElements_, IProgressIndicator ip_) {

	doc = doc_;

	// Keyed by dictionary ID: two elements with the same dict keep only the later target field.
	dictDocMap = new HashMap<String, String>(1);

	for (int i = 0; i < inFillElements_.getLength(); i++) {
	    Element node = (Element) inFillElements_.item(i);
	    dictDocMap.put(node.getAttribute("dict"), node.getAttribute("doc"));
	}

    }

    @Override
    public void execute() {
	try {
	    final String localOrgName = Session.getSession().getCurrentOrg().getSystemName();
	    String dictValue = "";
	    // When the check is false nothing is written and the fields keep their values.
	    if (MNSUtils.getISUP(localOrgName)) {
		for (Map.Entry<String, String> entrySet : dictDocMap.entrySet()) {
		    FindByRelDict findOrg = new FindByRelDict();
		    findOrg.init("org_attrib", "SYSTEMNAME", localOrgName, entrySet.getKey(), true);
		    // The organisation is matched by SYSTEMNAME and only the first result is used; an
		    // empty result throws here and ends the loop.
		    dictValue = (String) findOrg.search().get(0);
		    doc.getContent().getField(entrySet.getValue()).setValue(dictValue);
		}
	    }
	} catch (Exception e) {
	    final String msg = "Ошибка при выполнении процедуры заполнения полей документа( InFill_From_Org_Attrib ):";
	    MsgBox.showErrorMessage(msg, e);
	    Log.error(msg, e);

	}
    }
}
