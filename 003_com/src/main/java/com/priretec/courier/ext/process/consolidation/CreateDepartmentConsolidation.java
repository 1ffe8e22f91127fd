/*
 * Asks the user with a yes/no dialog whether to start departmental consolidation, and stops there
 * on "no". On "yes" it copies the document in the repository and links the copy back to the source
 * with a "VEDCOPY" link. It then empties the copy's four CP_ tables and fills its header in two
 * passes: first values from the session's current organization, then five fields taken from the
 * source. Finally it saves the copy. The organization's code and name come from the "zak_pok"
 * dictionary, looked up by that organization's system name.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.tools.DictionaryValueDefault;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class CreateDepartmentConsolidation extends AbstractDocumentProcess {
	
	public void execute( Document document) throws Exception {
		if( isCreateInterdepartmentConsolidation()) {
			Document cpCopy = getRepository().getDocs().makeCopy( document);
			// The link is only added in memory here; the save in moveDocs is what persists it
			// together with the copy.
			cpCopy.getContent().getLinks().makeLink( document, "VEDCOPY");
			fillCPCopy( cpCopy, document);
			moveDocs( document, cpCopy);
		}
	}

	private boolean isCreateInterdepartmentConsolidation() {
		int result = JOptionPane.showConfirmDialog( 
			getRule().getActionAccess().getParentComponent(),
			"Хотите ли вы начать процедуру ведомственной консолидации?",
			"Межведомственная консолидация",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		return result == JOptionPane.YES_OPTION;
	}

	/**
	 * Builds a single-condition search (searchField = searchValue) on the dictionary and returns
	 * returnField of the matching entry.
	 */
	private String getDictValueByFields(String dict, String returnField, String searchField, String searchValue) throws Exception {
		Map<String,String> values = new HashMap<String,String>();
		values.put( searchField, searchValue);
		DictionaryValueDefault searchDict = new DictionaryValueDefault();
		searchDict.setDictionary( dict);
		searchDict.setField( returnField);
		searchDict.setParameters( values);
		return searchDict.getValue();
	}

	private void fillCPCopy( Document cpCopy, Document source) throws Exception {
		// Clearing the rows makes the copy start with no addressees, payments, lots or procedures
		// inherited from the source.
		cpCopy.getTable( "CP_ADDRESSEE").setCountRows( 0);
		cpCopy.getTable( "CP_PAYMENT").setCountRows( 0);
		cpCopy.getTable( "CP_LOT").setCountRows( 0);
		cpCopy.getTable( "CP_PROC").setCountRows( 0);
		String localSn = Session.getSession().getCurrentOrg().getSystemName();
		Map<String,String> mapValues = new HashMap<String,String>();
		mapValues.put( "Centre", localSn);
		mapValues.put( "ClientCode", getDictValueByFields( "zak_pok", "KOD", "SYSTEMNAME", localSn));
		mapValues.put( "Client", getDictValueByFields( "zak_pok", "NAME", "SYSTEMNAME", localSn));
		mapValues.put( "LimitSum", "0");
		mapValues.put( "PricePayment", "0");
		// The copy starts at consideration step 2, the value DispatchBean.getStepConsideration
		// reads back as an int.
		mapValues.put( "StepCons", "2");
		mapValues.put( "Sign", "");
		mapValues.put( "PostExec", "");
		mapValues.put( "DateEndCons", "");
		ToolsOAPI.copyFields( cpCopy, mapValues);
		// Runs after the map copy, so these five fields hold the source's values even if the map
		// had also set them.
		ToolsOAPI.copyFields( 
			cpCopy, source, 
			new String[]{ "Manager", "ManagerCode", "NamePurchase", "SpecialCondition", "CONSPROCNUMBER"});
	}

	/**
	 * Only the copy is saved here, which also writes the VEDCOPY link made in execute.
	 */
	private void moveDocs( Document cp, Document cpCopy) throws Exception {
		cpCopy.save();
	}
}
