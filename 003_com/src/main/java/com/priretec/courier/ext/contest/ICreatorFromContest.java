/*
 * Interface for creators that work from a contest document. Setters supply the repository, source
 * document, action access, row map, XSLT path and rule, and the contract-agreement flag. execute
 * does the work and may throw, and getResult returns a Document.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.ui.action.IActionAccess;

import java.util.Map;

public interface ICreatorFromContest
{
	public Map<String,int[]> getMapTableRows();

	public void setMapTableRows(Map<String,int[]> mapTableRows);

	public Repository getRepository();

	public void setRepository(Repository repository);

	public Document getDocument();

	public void setDocument(Document document);

	public IActionAccess getActionAccess();

	public void setActionAccess(IActionAccess actionAccess);

	public boolean isCreateContractAgreement();

	public void setCreateContractAgreement(boolean createContractAgreement);

	public int[] getSelectedRows();

	/**
	 * Meant to copy this instance's settings into the given creator.
	 */
	public void copyParametersTo(ICreatorFromContest creator);

	public String getPathXSLT();

	public void setPathXSLT(String pathXSLT);

	public String getRuleXSLT();

	public void setRuleXSLT(String ruleXSLT);
	
	public void execute() throws Exception;

	public Document getResult();
}
