/*
 * Copies organisation attributes into document fields for XML exchange. init maps each configured
 * dictionary ID ("dict") to a document field ("doc"). execute, gated by MNSUtils.getISUP on the
 * current organisation's system name, looks up every dictionary value in org_attrib by SYSTEMNAME
 * and stores the first result in the mapped field.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFill_XML_From_Org_Attrib implements InFillProcedureXML {

	public Doc doc = null;
	public Map<String, String> dictDocMap = null;

	@Override
	public void init( final Doc doc_, final MNSXMLParser mns_perser_, final NodeList inFillElements_, IProgressIndicator ip_ ) {
		doc = doc_;
		
		dictDocMap = new HashMap<String, String>( 1 );
		
		for ( int i = 0; i < inFillElements_.getLength(); i++ ) {
			Element node = (Element) inFillElements_.item( i );			
			// A repeated dict attribute replaces the earlier field, so only one field per
			// dictionary is filled.
			dictDocMap.put( node.getAttribute( "dict" ), node.getAttribute( "doc" ));
		}

	}

	@Override
	public void execute() {
		try {
			final String localOrgName = Session.getSession().getCurrentOrg().getSystemName();
			String dictValue = "";
			// Nothing is filled for organisations the check rejects.
			if(MNSUtils.getISUP(localOrgName)){
				for( Map.Entry<String, String> entrySet: dictDocMap.entrySet() ){
					FindByRelDict findOrg = new FindByRelDict();
					findOrg.init( "org_attrib", "SYSTEMNAME", localOrgName, entrySet.getKey(), true );
					// Only the first search result is taken; no result makes get(0) throw, which
					// aborts the remaining entries.
					dictValue = (String) findOrg.search().get( 0 );
					doc.getContent().getField( entrySet.getValue() ).setValue( dictValue );
				}
			}
		} catch ( Exception e ) {
			// Errors are only logged here, with no message box; entries processed before the
			// failure stay written.
			CommonUtils.logMessage( "Ошибка при выполнении процедуры заполнения полей документа( InFill_From_Org_Attrib ):", e, true );
		}
	}



}
