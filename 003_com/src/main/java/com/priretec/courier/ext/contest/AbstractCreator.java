/*
 * Base for creators that build a new document from the selected procedure row of a source
 * document's PP_PROC table. Its getters read the contract, agreement and procedure numbers and the
 * placing mode from the first selected row only. createDocument makes a blank document in the
 * repository, hands a Builder the XSLT path and rule, the source document with its selected rows
 * and the target, and sometimes the owner contract and last agreement. It then runs the builder
 * and stores the target as the result. validate should run first, because it can change the flag
 * that decides whether contracts are added.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.tools.DictionaryValueDefault;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

abstract class AbstractCreator extends CreatorAdapter
{
    /**
     * @param value checked string
     * @return true if the string is null or contains only whitespace
     */
    protected boolean isEmptyString(String value)
    {
        // Trimming means a value such as "   " also counts as empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Contract registry number of the selected procedure.
     */
    protected String getNumberContract() throws Exception
    {
        Table table = getDocument().getTable(TABLE_PROC);
        // Needs at least one selected row; any further selected rows are ignored.
        return table.getCell("RNK", getSelectedRows()[0]).getStringValue();
    }

    /**
     * Additional agreement number of the selected procedure.
     */
    protected String getNumberAgreement() throws Exception
    {
        Table table = getDocument().getTable(TABLE_PROC);
        return table.getCell("ADDNUMBER", getSelectedRows()[0]).getStringValue();
    }

    /**
     * System number of the selected procedure.
     */
    protected String getNumberProc() throws Exception
    {
        Table table = getDocument().getTable(TABLE_PROC);
        return table.getCell("PROCNUMBERSYSTEM", getSelectedRows()[0]).getStringValue();
    }

    protected ToolsContract createToolsContract()
    {
        ToolsContract toolsContract = new ToolsContract();
        // The contract tools search the same repository as this creator.
        toolsContract.setRepository(getRepository());
        return toolsContract;
    }

    protected void changeStatus(String value) throws Exception
    {
        int[] rows = getSelectedRows();

        // Unlike the getters, this quietly does nothing when no row is selected.
        if (rows != null && rows.length > 0)
        {
            getDocument().table(TABLE_PROC).cell("STATUS", rows[0]).setStringValue(value);
        }
    }

    /**
     * Validator run before the document is created, or null if none.
     */
    protected abstract IValidatorFromContest createValidator();

    protected void validate() throws Exception
    {
        IValidatorFromContest validator = createValidator();
        if (validator != null)
        {
            // The validator gets this creator's document, rows, repository, XSLT settings and
            // current flag, so its checks see the same selection.
            copyParametersTo(validator);
            validator.execute();
            // The validator's outcome replaces the flag that initBuilder later reads to decide
            // whether to add contracts.
            setCreateContractAgreement(validator.isCreateContractAgreement());
        }
    }

    protected Document createDocument(final String docType) throws Exception
    {
        return createDocument(docType, "New");
    }

    protected Document createDocument(final String docType, final String createType) throws Exception
    {
        final Document target = getRepository().getDocs().makeNewDocument(docType, createType);
        final Builder builder = new Builder();
        initBuilder(builder, target);
        builder.execute();
        // The result is stored only after the builder has run; if execute throws, the previous
        // result stays.
        setResult(target);
        return target;
    }

    /**
     * Sets up the builder with the source and target documents.
     */
    protected void initBuilder(final Builder builder, final Document target) throws Exception
    {
        // The builder receives only the PP_PROC selection, under that table's name.
        Map<String, int[]> mapSelectedRows = new HashMap<>();
        mapSelectedRows.put(TABLE_PROC, getSelectedRows());

        builder.setPathXSLT(getPathXSLT());
        builder.setRuleXSLT(getRuleXSLT());

        // source document
        builder.addDocument(getSourceName(), getDocument(), mapSelectedRows);
        // target document
        builder.addDocument(target);
        // The flag is true when both the contract number and the agreement number were filled, as
        // set by AbstractValidator.checkRowsAndRNK.
        if (isCreateContractAgreement())
        {
            addContract(builder);
        }
    }

    /**
     * Name of the source document in the builder.
     */
    protected String getSourceName()
    {
        return "contest";
    }

    /**
     * Adds the owner contract and the last agreement to the builder.
     */
    protected void addContract(final Builder builder) throws Exception
    {
        ToolsContract toolsContract = createToolsContract();
        // Both the owner contract and the last agreement are chosen from the documents found for
        // this contract number. Each is added under its name only when found, so either may be
        // absent from the builder.
        Collection<Document> c = toolsContract.findContracts(getNumberContract());
        Document first = toolsContract.findOwnerContract(c);
        Document last = toolsContract.findLastAgreement(c);
        if (first != null) 
        	 builder.addDocument("first", first);
        if (last != null)
        	 builder.addDocument("last", last);
    }

    protected String readSubject() throws Exception
    {
        return readSubject(getModePlacing());
    }

    /**
     * Reads the subject text from the "comment" dictionary by short name.
     */
    protected String readSubject(String value) throws Exception
    {
        Map<String, String> valueToColumn = new HashMap<>();
        DictionaryValueDefault reader = new DictionaryValueDefault();
        valueToColumn.put("SHORTNAME", value);
        // Exact search on SHORTNAME equal to the given value, returning the name field of the
        // matching comment dictionary entry.
        reader.setExactSearch(true);
        reader.setDictionary("comment");
        reader.setField("name");
        reader.setParameters(valueToColumn);
        return reader.getValue();
    }

    /**
     * Placing mode for competitive procedures, otherwise the basis.
     */
    private String getModePlacing() throws Exception
    {
        int[] rows = getSelectedRows();
        TableRow row = getDocument().table(TABLE_PROC).getRow(rows[0]);
        String modePlacing = row.cell("MODEPLACING").getStringValue();
        String basis = row.cell("BASIS").getStringValue();
        // Case-sensitive comparison with five listed modes. For example, a MODEPLACING of Аукцион
        // is returned as is, while any other mode yields the row's BASIS value instead.
        return modePlacing.equals("Открытый конкурс") ||
                        modePlacing.equals("Запрос котировок") ||
                        modePlacing.equals("Аукцион") ||
                        modePlacing.equals("Аукцион (электронный)") ||
                        modePlacing.equals("Аукцион СМП") ? modePlacing : basis;
    }
}
