/*
 * Base for validators that are also creators. createValidator returns the instance itself, and
 * execute runs the subclass's check, turning a FindException into ECheckFailed with the same
 * message and cause. Each protected check reads the first selected PP_PROC row and throws
 * FindException with a MessagesGZ text when its rule is broken. The rules cover the row selection,
 * the contract and agreement numbers, existing live documents for the procedure, the agreement
 * sequence and the owner contract. checkRowsAndRNK also sets the createContractAgreement flag,
 * which validate then copies back onto the creator.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.contract.xml.FindException;
import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Collection;

abstract class AbstractValidator extends AbstractCreator
        implements IValidatorFromContest
{
    /**
     * Performs the checks; throws FindException when one fails.
     */
    protected abstract void check() throws Exception;

    protected IValidatorFromContest createValidator()
    {
        // When validate runs on such an object, the parameters are copied onto the object itself
        // and the validator is the creator.
        return this;
    }

    public void execute() throws Exception
    {
        try
        {
            check();
        }
        catch (FindException exc)
        {
            // Only FindException is translated; any other exception leaves execute unchanged.
            throw new ECheckFailed(exc.getMessage(), exc);
        }
    }

    /**
     * Checks that exactly one row is selected and that the contract number
     * and the agreement number are either both filled or both empty.
     */
    protected void checkRowsAndRNK() throws Exception
    {
        int[] rows = getSelectedRows();

        if (rows == null || rows.length == 0)
        {
            throw new FindException(MessagesGZ.getString("contest.Validator.errorSelectedRow"));
        }
        else if (rows.length != 1)
        {
            throw new FindException(MessagesGZ.getString("contest.Validator.errorManySelectedRow"));
        }
        else
        {
            boolean emptyContract = isEmptyString(getNumberContract());
            boolean emptyAdd = isEmptyString(getNumberAgreement());
            // The flag is set before the mismatch checks. Both numbers filled gives true; if only
            // one is filled, it is false and an exception follows.
            setCreateContractAgreement(!emptyContract && !emptyAdd);
            if (emptyContract && !emptyAdd)
            {
                throw new FindException(MessagesGZ.getString("contest.Validator.errorOnlyAgreement"));
            }
            else
            {
                if (!emptyContract && emptyAdd)
                {
                    throw new FindException(MessagesGZ.getString("contest.Validator.errorOnlyRNK"));
                }
            }
        }
    }

    /**
     * Fails if documents already exist for the selected procedure.
     */
    protected void checkDocuments() throws Exception
    {
        if (isHaveDocuments())
        {
            throw new FindException(MessagesGZ.getString("contest.Validator.findOtherDocument"));
        }
    }

    /**
     * Checks that the agreement number follows the last registered agreement.
     */
    protected void checkNumberAgreement() throws Exception
    {
        String strNum = getNumberAgreement();
        // An empty agreement number skips the check, since the document is then a contract rather
        // than an agreement.
        if (strNum != null && strNum.length() != 0)
        {
            ToolsContract toolsContract = createToolsContract();
            Collection<Document> contracts = toolsContract.findContracts(getNumberContract());
            Document lastAgreement = toolsContract.findLastAgreement(contracts);
            // Without any earlier agreement the old number is 0, so the first agreement must be 1;
            // if the last one is 3, the new one must be 4.
            int oldNumber = lastAgreement != null ?
                    toolsContract.getNumberAgreement(lastAgreement) : 0;
            // A non-numeric number throws NumberFormatException, which execute does not translate
            // into ECheckFailed.
            int newNumber = Integer.parseInt(strNum);
            if (newNumber != (oldNumber + 1))
            {
                throw new FindException(MessagesGZ.getString("contest.Validator.errorNoLastAgreement",
                                                             new Integer(oldNumber + 1)));
            }
        }
    }

    /**
     * Checks that the owner contract exists for an agreement.
     */
    protected void checkOwnerContract() throws Exception
    {
        String strNum = getNumberAgreement();
        if (strNum != null && strNum.length() != 0)
        {
            ToolsContract toolsContract = createToolsContract();
            // This overload searches by the contract number directly, not from a collection as in
            // addContract.
            Document ownerContract = toolsContract.findOwnerContract(getNumberContract());
            if (ownerContract == null)
            {
                throw new FindException(MessagesGZ.getString("contest.Validator.errorInvalidRNK", getNumberContract()));
            }
        }
    }

    /**
     * @return true if non-trashed documents refer to the selected procedure
     */
    protected boolean isHaveDocuments() throws Exception
    {
        int[] rows = getSelectedRows();
        // The procedure's system number links other documents to this procedure.
        String code = getDocument().table(TABLE_PROC).cell("PROCNUMBERSYSTEM", rows[0]).getStringValue();
        String[] searchDocTypes =
                new String[]{"DEMANDAGREEMENT", "AGREEMENT", "CONSDEMAND", "REGKKON", "DEMANDREGKKON", "PURCHASECARD"};

        SearchCondition search = getRepository().getSearch();
        search.setDocumentType(searchDocTypes[0]);
        // The type condition lists all six document types, not only the one set as the search's
        // document type.
        search.add(search.getAttributes().make("type", "in", searchDocTypes));
        search.add(search.getFields().make("PROCNUMBERSYSTEM", "=", code));

        Collection<Document> docs = search.getDocs();
        if (docs == null || docs.isEmpty())
        {
            return false;
        }
        // Trashed documents do not count, so only live documents block creation.
        docs = ToolsOAPI.removeTrashDocuments(docs);
        return !docs.isEmpty();
    }
}
