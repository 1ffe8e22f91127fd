/*
 * Writes a KPP taken from the MNS document's identifier into one document field. Only the first
 * configuration element is read: "doc" names the field and "from" picks the identifier, where
 * ИдФайл selects the file id and any other value selects the document id.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFillKPPMNSQuery implements InFillProcedure {
	public Doc doc;
	public MNSParser parser;
	public String docField;
	public String searchTag = "ИдДок";

	@Override
	public void init(Doc doc, MNSParser mns_perser, NodeList inFillElements, IProgressIndicator ip) {
		this.doc = doc;
		this.parser = mns_perser;
		Element n1 = (Element) inFillElements.item(0);
		this.docField = n1.getAttribute("doc");
		if (n1.getAttribute("from") != null){
			this.searchTag = n1.getAttribute("from");
		}

	}
	@Override
	public void execute() {
		String ID = "";
		String kpp = "";
		if(this.searchTag.equalsIgnoreCase("ИдФайл")){
			ID = this.parser.getMNSDocument().getIdFile();
		} else {
			ID = this.parser.getMNSDocument().getIdDoc();
		}
		
		if (ID!= null && ID.length() > 12) {
			// Needs the first '*' at index 10 or later and at least 21 characters; the nine
			// characters at indexes 12 to 20 become the KPP, for example characters 12..20 of a
			// 25-character id whose first '*' is at index 15. An id with no '*' gives an empty
			// KPP.
			if (ID.indexOf("*") >= 10 && ID.length() >= 21) {
				kpp = ID.substring(12, 21);
			}
			// A '*' inside those nine characters means no KPP was present, so the field is
			// cleared.
			if (kpp.indexOf("*") > -1) {
				kpp = "";
			}
		}
		else kpp = "";
		doc.getContent().getField(this.docField).setValue(kpp);
	}

}
