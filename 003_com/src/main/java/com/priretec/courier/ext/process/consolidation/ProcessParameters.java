/*
 * Holds the facts one dispatch run needs about a purchase: the consideration step, the
 * organization in each role, and flags for whether the owner fills each role. initByPurchase or
 * initByDemand must run first, because every getter just returns the stored value; both look the
 * facts up through DispatchBean. Process names are appended during dispatch and read back in
 * order. Properties carry values such as the copy's folder, and messages are looked up by prefix
 * plus id.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.oapi.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ru.priretec.clf.Log;

class ProcessParameters implements IProcessParameters
{
	private Log logger = Log.getLogger(getClass().getName());

	private DispatchBean bean;
	private int stepCons;
	private String orgOwner;
	private String orgCreator;
	private String orgOrganizer;
	private String orgCenter;
	private String orgBudgetaryControl;
	private boolean creator;
	private boolean organizer;
	private boolean center;
	private boolean memberConsolidation;
	private boolean transite;
	private boolean sameRoute;
	private boolean budgetaryControl;
	private boolean allMemberBudgetaryControl;
	private boolean memberBudgetaryControl;
	/**
	 * Names stay in insertion order, and nothing here clears them, so every addProcessName call on
	 * this object adds to the same list.
	 */
	private List<String> processNames = new ArrayList<String>();
	/**
	 * Created on first use by getProperties.
	 */
	private Properties properties;
	private String prefixMessage;

	public ProcessParameters(DispatchBean bean, String prefixMessage)
	{
		this.bean = bean;
		this.prefixMessage = prefixMessage;
	}

	public void initByPurchase(Document document) throws Exception
	{
		stepCons = bean.getStepConsideration(document);
		orgOwner = bean.findOrgOwner(document);
		orgCreator = bean.findOrgCreator(document);
		orgOrganizer = bean.findOrgOrganizer(document);
		orgCenter = bean.findOrgCentre(document);
		orgBudgetaryControl = bean.findBudgetaryControl(document);
		// Each role flag is true when the owner equals that role's organization; orgOwner must not
		// be null or these calls throw NullPointerException.
		creator = orgOwner.equals(orgCreator);
		organizer = orgOwner.equals(orgOrganizer);
		center = orgOwner.equals(orgCenter);
		budgetaryControl = orgOwner.equals(orgBudgetaryControl);
		memberConsolidation = bean.isMemberConsolidation(document);
		// Transit is only checked at step one; at other steps the && skips the route lookup
		// entirely.
		transite = stepCons == 1 && checkTransite(document);
		sameRoute = bean.isSameRoute(document);
		allMemberBudgetaryControl = bean.isAllMembersBudgetaryControl(document);
		memberBudgetaryControl = bean.isMembersBudgetaryControl(document);

		if (logger.isDebugEnabled())
			logger.finest("initByPurchase " + this);
	}

	public void initByDemand(Document document, Document demand) throws Exception
	{
		stepCons = bean.getStepConsideration(document);
		// For a demand, the owner and creator come from the demand, while the step, organizer,
		// center and budgetary control come from the purchase, so the flags describe the demand
		// owner's role in the purchase.
		orgOwner = bean.findOrgOwner(demand);
		orgCreator = bean.findOrgCreator(demand);
		orgOrganizer = bean.findOrgOrganizer(document);
		orgCenter = bean.findOrgCentre(document);
		orgBudgetaryControl = bean.findBudgetaryControl(document);
		creator = orgOwner.equals(orgCreator);
		organizer = orgOwner.equals(orgOrganizer);
		center = orgOwner.equals(orgCenter);
		budgetaryControl = orgOwner.equals(orgBudgetaryControl);
		memberConsolidation = bean.isMemberConsolidation(document);
		transite = false; // Транзит не может быть при обработке заявки.
		sameRoute = bean.isSameRoute(document, demand);
		// memberBudgetaryControl is not assigned here, so it keeps its previous value, which is
		// false on a fresh object.
		allMemberBudgetaryControl = bean.isAllMembersBudgetaryControl(document);

		if (logger.isDebugEnabled())
			logger.finest("initByDemand " + this);
	}

	public DispatchBean getBean()
	{
		return bean;
	}

	public int getStepCons()
	{
		return stepCons;
	}

	public String getOrgOwner()
	{
		return orgOwner;
	}

	public String getOrgCreator()
	{
		return orgCreator;
	}

	public String getOrgOrganizer()
	{
		return orgOrganizer;
	}

	public String getOrgCenter()
	{
		return orgCenter;
	}

	public String getOrgBudgetaryControl()
	{
		return orgBudgetaryControl;
	}

	public boolean isCreator()
	{
		return creator;
	}

	public boolean isOrganizer()
	{
		return organizer;
	}

	public boolean isCenter()
	{
		return center;
	}

	public boolean isMemberConsolidation()
	{
		return memberConsolidation;
	}

	public boolean isTransite()
	{
		return transite;
	}

	public boolean isBudgetaryControl()
	{
		return budgetaryControl;
	}

	public boolean isAllMemberBudgetaryControl()
	{
		return allMemberBudgetaryControl;
	}

	public boolean isMemberBudgetaryControl()
	{
		return memberBudgetaryControl;
	}

	public List<String> getProcessNames()
	{
		return processNames;
	}

	/**
	 * Names are appended as given, with no check for duplicates or null.
	 */
	public void addProcessName(String name)
	{
		processNames.add(name);

		if (logger.isDebugEnabled())
			logger.fine("addName " + this);
	}

	public boolean isSameRoute()
	{
		return sameRoute;
	}

	private boolean checkTransite(Document document) throws Exception
	{
		String[] route = getBean().findRoute(document);
		boolean result = false;
		// The loop stops at the first match: for route [A, B] and owner B, the result becomes true
		// at i = 1.
		for (int i = 0; !result && i < route.length; i++)
			result = orgOwner.equals(route[i]);

		return result;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		for (String name : processNames)
			buf.append(name).append(' ');

		// Prints the collected names, then the step, each role's organization with its flag, and
		// the member, transit and route flags; the two budgetary-members flags are not included.
		buf.append("[stepCons=").append(stepCons).append(" owner=").append(orgOwner).append(" creator=").append(orgCreator).append(' ').append(creator).append(" organizer=").append(orgOrganizer).append(' ').append(organizer).append(" center=").append(orgCenter).append(' ').append(center).append(" member=").append(memberConsolidation).append(" transit=").append(transite).append(" sameRoute=").append(sameRoute).append(" budgetary=").append(orgBudgetaryControl).append(' ').append(budgetaryControl).append(']');

		return buf.toString();
	}

	public Properties getProperties()
	{
		if (properties == null)
			properties = new Properties();

		return properties;
	}

	public void setProperty(String name, String value)
	{
		getProperties().setProperty(name, value);
	}

	public String getProperty(String name)
	{
		return getProperties().getProperty(name);
	}

	public String getProperty(String name, String def)
	{
		return getProperties().getProperty(name, def);
	}

	public String getPrefixMessage()
	{
		return prefixMessage;
	}

	public String getMessage(String id)
	{
		// The key is the prefix followed by the id with no separator, e.g. prefix "P." and id
		// "error" give "P.error".
		return MessagesGZ.getString(prefixMessage + id);
	}

	public String getMessage(String id, Object[] args)
	{
		return MessagesGZ.getString(prefixMessage + id, args);
	}
}
