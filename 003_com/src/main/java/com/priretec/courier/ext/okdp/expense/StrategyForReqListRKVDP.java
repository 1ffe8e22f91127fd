/*
 * Configures the four-level breakdown for the "ReqListRKVDP" table. It uses the same display name,
 * "Перечень нужд", as StrategyForReqList, but its columns carry the _RKVDP suffix. The levels are
 * target item (root), economic item, an RKVDP level holding both the PRID/PR and the
 * OKDPIDNew/OKDPNew code-name pairs, and detail lines, chained in that order with setChild. Each
 * ExpenseInfo binds columns to properties through FieldInfo and stores page settings, and the
 * three upper levels name a Calc property backed by a column-less entry. The constructor then sets
 * the row index, the sort order and three clear-column rules.
 */
package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.ext.okdp.expense.type.ExpenseDetails;
import com.priretec.courier.ext.okdp.expense.type.ExpenseEconomic;
import com.priretec.courier.ext.okdp.expense.type.ExpenseRkvdp;
import com.priretec.courier.ext.okdp.expense.type.ExpenseTarget;

class StrategyForReqListRKVDP extends Strategy
{
    public StrategyForReqListRKVDP()
    {
        setName("Перечень нужд");
        setTableName("ReqListRKVDP");
        // init runs inside the constructor, so every instance is fully configured on creation.
        init();
    }

    private void init()
    {
        // The four levels are built first and only then linked, root to leaf.
        ExpenseInfo target = makeTargetForReqList();
        ExpenseInfo economic = makeEconomicForReqList();
        ExpenseInfo rkvdp = makeRkvdpForReqList();
        ExpenseInfo details = makeDetailsForReqList();

        setRoot(target);
        target.setChild(economic);
        economic.setChild(rkvdp);
        rkvdp.setChild(details);

        // T_RawNumber_RKVDP serves as the row index and also closes the sort list.
        setRowIndexColumn("T_RawNumber_RKVDP");

        // Sort keys go down the chain: target code and name, economic code and name, the PRID/PR
        // pair, the OKDPIDNew/OKDPNew pair, then the row number.
        setSortColumns("T_TargetCode_RKVDP," +
                "T_TargetName_RKVDP," +
                "T_EconomCode_RKVDP," +
                "T_EconomName_RKVDP," +
                "T_PRID_RKVDP," +
                "T_PR_RKVDP," +
                "T_OKDPIDNew_RKVDP," +
                "T_OKDPNew_RKVDP," +
                "T_RawNumber_RKVDP");

        // Clear rules go from the RKVDP level up to the root. Unlike the ReqList and PurchPlane
        // strategies, each first list here also includes the amount columns of the levels above
        // (T_Limit_RKVDP, T_EcFinancing_RKVDP) as well as their code and name keys. The second and
        // third lists are identical and hold the level's name and amount columns.
        addClearColumn("T_TargetCode_RKVDP,T_TargetName_RKVDP,T_Limit_RKVDP,T_EconomCode_RKVDP,T_EconomName_RKVDP," +
                        "T_EcFinancing_RKVDP,T_PRID_RKVDP,T_PR_RKVDP,T_OKDPIDNew_RKVDP,T_OKDPNew_RKVDP,T_FinValue_RKVDP",
                "T_PR_RKVDP,T_OKDPNew_RKVDP,T_FinValue_RKVDP",
                "T_PR_RKVDP,T_OKDPNew_RKVDP,T_FinValue_RKVDP");

        // Economic-level rule: the target keys and limit, the economic code and name, and
        // T_EcFinancing_RKVDP.
        addClearColumn("T_TargetCode_RKVDP,T_TargetName_RKVDP,T_Limit_RKVDP,T_EconomCode_RKVDP" +
                        ",T_EconomName_RKVDP,T_EcFinancing_RKVDP",
                "T_EconomName_RKVDP,T_EcFinancing_RKVDP",
                "T_EconomName_RKVDP,T_EcFinancing_RKVDP");

        // Root-level rule: target code, name and the T_Limit_RKVDP amount.
        addClearColumn("T_TargetCode_RKVDP,T_TargetName_RKVDP,T_Limit_RKVDP",
                "T_TargetName_RKVDP,T_Limit_RKVDP",
                "T_TargetName_RKVDP,T_Limit_RKVDP");

    }

    /**
     * Root ExpenseTarget level; its limit column is T_Limit_RKVDP, singular, where the other
     * tables use a T_Limits column.
     */
    private ExpenseInfo makeTargetForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseTarget.class);
        expenseInfo.add(new FieldInfo("T_TargetCode_RKVDP", "code"));
        expenseInfo.add(new FieldInfo("T_TargetName_RKVDP", "name"));
        expenseInfo.add(new FieldInfo("T_Limit_RKVDP", "sum"));
        // These column-less entries match those of the other two strategies' target levels, and
        // itogEconomic is the one that PageInfo.Calc names below.
        expenseInfo.add(new FieldInfo(null, "itogEconomic","sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","itogOkdp"));

        expenseInfo.setValue("Page.Name", "Целевая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogEconomic");
        return expenseInfo;
    }

    /**
     * Economic level: T_EconomCode_RKVDP, T_EconomName_RKVDP and T_EcFinancing_RKVDP as its sum,
     * plus the column-less itogOkdp entry used as its Calc.
     */
    private ExpenseInfo makeEconomicForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseEconomic.class);
        expenseInfo.add(new FieldInfo("T_EconomCode_RKVDP","code"));
        expenseInfo.add(new FieldInfo("T_EconomName_RKVDP","name"));
        expenseInfo.add(new FieldInfo("T_EcFinancing_RKVDP", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","sum"));

        expenseInfo.setValue("Page.Name", "Экономическая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogOkdp");
        return expenseInfo;
    }

    /**
     * RKVDP level: code and name come from PRID/PR, codeNext and nameNext from OKDPIDNew/OKDPNew,
     * and the sum from T_FinValue_RKVDP, the same column that ends the first clear rule.
     */
    private ExpenseInfo makeRkvdpForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseRkvdp.class);
        expenseInfo.add(new FieldInfo("T_PRID_RKVDP","code"));
        expenseInfo.add(new FieldInfo("T_PR_RKVDP","name"));
        expenseInfo.add(new FieldInfo("T_OKDPIDNew_RKVDP","codeNext"));
        expenseInfo.add(new FieldInfo("T_OKDPNew_RKVDP","nameNext"));
        expenseInfo.add(new FieldInfo("T_FinValue_RKVDP", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogDetails","sum"));

        expenseInfo.setValue("Page.Name", "РСВДП");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogDetails");
        return expenseInfo;
    }

    /**
     * Leaf ExpenseDetails level over _RKVDP-suffixed columns. Like the ReqList leaf, it maps no
     * delivery date and sets no Calc value.
     */
    private ExpenseInfo makeDetailsForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseDetails.class);
        expenseInfo.add(new FieldInfo("T_PreciseName_RKVDP", "name"));
        expenseInfo.add(new FieldInfo("T_PreciseSum_RKVDP", "sum"));
        expenseInfo.add(new FieldInfo("T_GOST_RKVDP","gost"));
        expenseInfo.add(new FieldInfo("T_CodeMeas_RKVDP","codeMeas"));
        expenseInfo.add(new FieldInfo("T_Quantity_RKVDP","quantity"));
        expenseInfo.add(new FieldInfo("T_DatePayment_RKVDP", "datePayment"));
        expenseInfo.add(new FieldInfo("T_ModePlacing_RKVDP", "modePlacing"));
        expenseInfo.setValue("Page.Name", "Расшифровки");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        return expenseInfo;
    }
}
