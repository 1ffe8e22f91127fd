/*
 * Contract for the state shared by one dispatch run; an init method fills it before the role and
 * step getters are read.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;

import java.util.List;

interface IProcessParameters
{
	DispatchBean getBean();

	int getStepCons();

	String getOrgOwner();

	String getOrgCreator();

	String getOrgOrganizer();

	String getOrgCenter();

	String getOrgBudgetaryControl();

	boolean isCreator();

	boolean isOrganizer();

	boolean isCenter();

	boolean isMemberConsolidation();

	boolean isTransite();

	boolean isBudgetaryControl();

	boolean isAllMemberBudgetaryControl();

	boolean isMemberBudgetaryControl();

	boolean isSameRoute();

	void initByPurchase(Document document) throws Exception;

	void initByDemand(Document purchase, Document demand) throws Exception;

	/**
	 * Names come back in the order added, and MoveProcess looks each one up in the config and
	 * skips names it cannot find.
	 */
	List<String> getProcessNames();

	void addProcessName(String name);

	void setProperty(String name, String value);

	String getProperty(String name);

	String getProperty(String name, String def);

	String getPrefixMessage();

	String getMessage(String id);

	String getMessage(String id, Object[] args);
}
