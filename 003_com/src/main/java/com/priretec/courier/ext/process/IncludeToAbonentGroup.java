/*
 * Adds the external organization named by the document's SystemName field to every abonent group
 * listed in its TableAbonentGroup table.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.EDBObjectNotFound;

import java.util.Iterator;
import java.util.List;

public class IncludeToAbonentGroup extends DocProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		DocContent docContent = doc.getContent();

		String systemName = docContent.getField("SystemName").getValue();
		
		try{
			ExternalOrg externalOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemName);
			IDocTable abonentGroupTable = docContent.getTable("TableAbonentGroup");
			for(int i=0; i<abonentGroupTable.getRowCount(); i++){
				String name = (String)abonentGroupTable.getValue(i, "T_AB_Name");								
				AbonentGroup abonentGroup = getAbonentGroup(name);
				List<ExternalOrg> abonentList = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
				// Groups that already contain the organization are skipped, so rerunning the
				// process or repeating a group name adds no duplicates.
				if(!abonentList.contains(externalOrg)){
					abonentList.add(externalOrg);
					// The group's member list is replaced as a whole with the extended list.
					Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonentList);
				}
			}
		}catch(EDBObjectNotFound e){
			throw new Exception("Организация с системным именем \"" + systemName + "\" не найдена");
		}
		return true;
	}
	
	/**
	 * Scans all abonent groups for an exact, case-sensitive name match and fails with the unknown
	 * name when none matches.
	 */
	private AbonentGroup getAbonentGroup(String name) throws Exception {
		List<AbonentGroup> agList = Session.getCoreManager().getOrgManager().getAbonentGroups();
		for (Iterator iterator = agList.iterator(); iterator.hasNext();) {
			AbonentGroup ag = (AbonentGroup) iterator.next();
			if(name.equals(ag.getName())){
				return ag;
			}
		}
		throw new Exception("Неизвестная группа корреспондентов \"" + name + "\"");
	}
}
