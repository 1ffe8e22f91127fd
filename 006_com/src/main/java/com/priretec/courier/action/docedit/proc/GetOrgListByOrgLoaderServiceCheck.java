/*
 * Lets the user choose a local organization whose module matches the configured "moduleName". It
 * stores that organization's system name in the configured document field. getLocalOrgs builds a
 * display-name to system-name map, getSelectOrgName shows it in a combo box, and invoke writes the
 * result only for a non-empty choice.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.EDBException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class GetOrgListByOrgLoaderServiceCheck extends AbstractEditProc {
	private String moduleName;
	private String field;

	public GetOrgListByOrgLoaderServiceCheck() {
				super("Выбор организации для указанного модуля");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		moduleName = xnode.getAttribute("moduleName");
		field = xnode.getAttribute("field");
	}
	
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		// Starts empty so that, if loading fails, the dialog still opens with an empty list and
		// nothing is written.
		Map<String, String> orgMap = new HashMap<String, String>(1);
		try {
			orgMap = getLocalOrgs();
		} catch (EDBException e) {
			MsgBox.showErrorMessage("Ошибка построения списка организаций", e);
		}
		String selectOrgName = getSelectOrgName(orgMap,acc);
		if(selectOrgName != null && !selectOrgName.isEmpty()){
			// The chosen display name is translated back to the system name through the same map
			// that filled the combo box.
			dc.getField(field).setValue(orgMap.get(selectOrgName));
		}
	}
	
	private String getSelectOrgName(Map<String, String> orgMap, IEditActionAccess acc){
		Set<String> orgNameSet = orgMap.keySet();
		// Names appear in the key set's hash order, not sorted.
		JComboBox jComboBox = new JComboBox(orgNameSet.toArray());
		Object[] options = { "ОК", "Отмена" };
		 int result = JOptionPane.showOptionDialog(
				 UITools.getComponentOwner(acc.getParentComponent()),
				 jComboBox, "Выбор организации",
				    JOptionPane.DEFAULT_OPTION,
				    JOptionPane.INFORMATION_MESSAGE,
				    null, options, options[0]);		
		// Index 1 is the "Отмена" button and returns an empty string. "ОК" (0) and closing the
		// dialog (-1) both return the combo's selection, which is null when the list is empty.
		if(result == 1){
			return "";
		}
		Object selectedItem = jComboBox.getSelectedItem();
		return selectedItem == null ? null : selectedItem.toString();
	}
	
	private Map<String, String> getLocalOrgs() throws EDBException{
		Map<String, String> orgMap = new HashMap<String, String>(1);
		List<LocalOrg> localOrgList = Session.getCoreManager().getOrgManager().getLocalOrgList();
		for(LocalOrg localOrg : localOrgList){
			String currentModule = OrgLoaderService.getInstance().getModuleName(localOrg);
			// Module names are compared ignoring case, and organizations with no module are
			// skipped. Two organizations with the same display name keep only the one read last.
			if(currentModule != null && currentModule.equalsIgnoreCase(moduleName)){
				orgMap.put(localOrg.getName(), localOrg.getSystemName());
			}
		}
		return orgMap;
	}
	
	
}
