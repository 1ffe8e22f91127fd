/*
 * Holds the shared state of a creator working from a contest document: the row map, repository,
 * source document, result, action access, XSLT path and rule, and the flag asking for contract
 * documents. Plain accessors expose each value, and getSelectedRows reads the row array stored
 * under PP_PROC. copyParametersTo passes every value except the result to another
 * ICreatorFromContest, so a validator sees the same selection and settings.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.ui.action.IActionAccess;

import java.util.Map;

abstract class CreatorAdapter implements ICreatorFromContest
{
    /**
     * Key of the row map and name of the procedure table that the creators read.
     */
    protected static final String TABLE_PROC = "PP_PROC";

    /**
     * Name of the procedure system number column, the same column read by getNumberProc and
     * isHaveDocuments.
     */
    protected static final String FIELD_PROC = "PROCNUMBERSYSTEM";

    private Map<String, int[]> mapTableRows;
    private Repository repository;
    private Document document;
    private Document result;
    private IActionAccess actionAccess;
    private String pathXSLT;
    private String ruleXSLT;

    /**
     * False until set, so contracts are added to the builder only after a validator or caller
     * turns the flag on.
     */
    private boolean createContractAgreement;

    public Map<String, int[]> getMapTableRows()
    {
        return mapTableRows;
    }

    public void setMapTableRows(Map<String, int[]> mapTableRows)
    {
        this.mapTableRows = mapTableRows;
    }

    public Repository getRepository()
    {
        return repository;
    }

    public void setRepository(Repository repository)
    {
        this.repository = repository;
    }

    public Document getDocument()
    {
        return document;
    }

    public void setDocument(Document document)
    {
        this.document = document;
    }

    public IActionAccess getActionAccess()
    {
        return actionAccess;
    }

    public void setActionAccess(IActionAccess actionAccess)
    {
        this.actionAccess = actionAccess;
    }

    public boolean isCreateContractAgreement()
    {
        return createContractAgreement;
    }

    public void setCreateContractAgreement(boolean createContractAgreement)
    {
        this.createContractAgreement = createContractAgreement;
    }

    public int[] getSelectedRows()
    {
        // Returns null when the map has no PP_PROC entry; the map itself must be set first.
        return mapTableRows.get(TABLE_PROC);
    }

    public String getPathXSLT()
    {
        return pathXSLT;
    }

    public void setPathXSLT(String pathXSLT)
    {
        this.pathXSLT = pathXSLT;
    }

    public String getRuleXSLT()
    {
        return ruleXSLT;
    }

    public void setRuleXSLT(String ruleXSLT)
    {
        this.ruleXSLT = ruleXSLT;
    }

    public Document getResult()
    {
        return result;
    }

    public void setResult(Document result)
    {
        this.result = result;
    }

    /**
     * Copies the parameters of this creator to another one.
     */
    public void copyParametersTo(ICreatorFromContest other)
    {
        // The result is not passed on, so the other creator starts without one.
        other.setDocument(getDocument());
        other.setActionAccess(getActionAccess());
        other.setCreateContractAgreement(isCreateContractAgreement());
        other.setMapTableRows(getMapTableRows());
        other.setRepository(getRepository());
        other.setPathXSLT(getPathXSLT());
        other.setRuleXSLT(getRuleXSLT());
    }

}
