/*
 * Configures a four-level expense breakdown for the "PurchPlane" table. The constructor sets the
 * display name and table name, then calls init. init builds one ExpenseInfo per level (target
 * item, economic item, RKVDP line, detail line) and links each level to the next as its child,
 * with the target level as the root. Each level ties table columns to named properties through
 * FieldInfo entries and stores page settings under "Page.Name" and "PageInfo.*" keys. init also
 * sets the row-index column, the sort order and three clear-column rules, all using column names
 * with the "_PurchPlane" suffix.
 */
package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.ext.okdp.expense.type.ExpenseDetailsWithDateDeliver;
import com.priretec.courier.ext.okdp.expense.type.ExpenseEconomic;
import com.priretec.courier.ext.okdp.expense.type.ExpenseRkvdp;
import com.priretec.courier.ext.okdp.expense.type.ExpenseTarget;

/**
 * Package-private and has no fields of its own; all configuration goes through inherited Strategy
 * setters while the object is being constructed.
 */
class StrategyForPurchPlane extends Strategy
{
    public StrategyForPurchPlane()
    {
        setName("План закупок");
        setTableName("PurchPlane");
        // init runs inside the constructor, so a new instance already has its level chain, sort
        // columns and clear rules in place.
        init();
    }

    private void init()
    {
        // All four levels are built before any of them is linked, and setChild then joins them in
        // depth order. Only the third level and the details level differ in type from
        // StrategyForReqList.
        ExpenseInfo target = makeTargetForReqList();
        ExpenseInfo economic = makeEconomicForReqList();
        ExpenseInfo rkvdp = makeRkvdpForReqList();
        ExpenseInfo details = makeDetailsForReqList();

        setRoot(target);
        target.setChild(economic);
        economic.setChild(rkvdp);
        rkvdp.setChild(details);

        // The raw row number column is also the last key in the sort list below.
        setRowIndexColumn("T_RawNumber_PurchPlane");

        // Sort keys run from the root level down: target code and name, economic code and name,
        // then the RKVDP code, name, next code and next name, and finally the row number.
        setSortColumns("T_TargetItemCode_PurchPlane," +
                "T_TargetItemName_PurchPlane," +
                "T_EconomicItemCode_PurchPlane," +
                "T_EconomicItemName_PurchPlane," +
                "T_PRID_RKVDP_PurchPlane," +
                "T_PR_RKVDP_PurchPlane," +
                "T_OKDPIDNew_RKVDP_PurchPlane," +
                "T_OKDPNew_RKVDP_PurchPlane," +
                "T_RawNumber_PurchPlane");
        // The three clear rules run from the deepest grouped level up to the root. In each rule,
        // the first list holds the key columns of that level and of every level above, plus that
        // level's amount column. The second and third lists are identical and hold that level's
        // name and amount columns. This rule covers the RKVDP level, whose amount is
        // T_FinancialValue_PurchPlane.
        addClearColumn(
                "T_TargetItemCode_PurchPlane,T_TargetItemName_PurchPlane,T_EconomicItemCode_PurchPlane,T_EconomicItemName_PurchPlane," +
                        "T_PRID_RKVDP_PurchPlane,T_PR_RKVDP_PurchPlane,T_OKDPIDNew_RKVDP_PurchPlane,T_OKDPNew_RKVDP_PurchPlane,T_FinancialValue_PurchPlane",
                "T_PR_RKVDP_PurchPlane,T_OKDPNew_RKVDP_PurchPlane,T_FinancialValue_PurchPlane",
                "T_PR_RKVDP_PurchPlane,T_OKDPNew_RKVDP_PurchPlane,T_FinancialValue_PurchPlane");

        // Same pattern for the economic level, ending with its amount column
        // T_EcItemFinancing_PurchPlane.
        addClearColumn("T_TargetItemCode_PurchPlane,T_TargetItemName_PurchPlane,T_EconomicItemCode_PurchPlane,T_EconomicItemName_PurchPlane," +
                        "T_EcItemFinancing_PurchPlane",
                "T_EconomicItemName_PurchPlane,T_EcItemFinancing_PurchPlane",
                "T_EconomicItemName_PurchPlane,T_EcItemFinancing_PurchPlane");

        // Root-level rule: the target code and name keys plus the T_Limits_PurchPlane amount.
        addClearColumn("T_TargetItemCode_PurchPlane,T_TargetItemName_PurchPlane,T_Limits_PurchPlane",
                "T_TargetItemName_PurchPlane,T_Limits_PurchPlane",
                "T_TargetItemName_PurchPlane,T_Limits_PurchPlane");
    }

    /**
     * Builds the root ExpenseTarget level from the target item code, name and limit columns.
     */
    private ExpenseInfo makeTargetForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseTarget.class);
        expenseInfo.add(new FieldInfo("T_TargetItemCode_PurchPlane", "code"));
        expenseInfo.add(new FieldInfo("T_TargetItemName_PurchPlane", "name"));
        expenseInfo.add(new FieldInfo("T_Limits_PurchPlane", "sum"));
        // The two entries with a null column are bound to no table column. Their third argument
        // names a property: "sum" here and "itogOkdp" on the next line.
        expenseInfo.add(new FieldInfo(null, "itogEconomic","sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","itogOkdp"));

        expenseInfo.setValue("Page.Name", "Целевая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        // PageInfo.Calc points at itogEconomic, one of the column-less entries above, while Code,
        // Name and Sum point at column-bound properties.
        expenseInfo.setValue("PageInfo.Calc", "itogEconomic");
        return expenseInfo;
    }

    /**
     * Second level (ExpenseEconomic): economic item code, name and financing amount, plus the
     * column-less itogOkdp entry that its PageInfo.Calc refers to.
     */
    private ExpenseInfo makeEconomicForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseEconomic.class);
        expenseInfo.add(new FieldInfo("T_EconomicItemCode_PurchPlane","code"));
        expenseInfo.add(new FieldInfo("T_EconomicItemName_PurchPlane","name"));
        expenseInfo.add(new FieldInfo("T_EcItemFinancing_PurchPlane", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","sum"));

        expenseInfo.setValue("Page.Name", "Экономическая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogOkdp");
        return expenseInfo;
    }

    /**
     * Third level (ExpenseRkvdp) carries two code/name pairs. code and name come from the PRID/PR
     * columns, and codeNext and nameNext come from the OKDPIDNew/OKDPNew columns.
     * T_FinancialValue_PurchPlane is its sum, and itogDetails is its Calc property.
     */
    private ExpenseInfo makeRkvdpForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseRkvdp.class);
        expenseInfo.add(new FieldInfo("T_PRID_RKVDP_PurchPlane","code"));
        expenseInfo.add(new FieldInfo("T_PR_RKVDP_PurchPlane","name"));
        expenseInfo.add(new FieldInfo("T_OKDPIDNew_RKVDP_PurchPlane","codeNext"));
        expenseInfo.add(new FieldInfo("T_OKDPNew_RKVDP_PurchPlane","nameNext"));
        expenseInfo.add(new FieldInfo("T_FinancialValue_PurchPlane", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogDetails","sum"));

        expenseInfo.setValue("Page.Name", "РСВДП");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogDetails");
        return expenseInfo;
    }

    /**
     * Leaf level of type ExpenseDetailsWithDateDeliver, the only level in this strategy that maps
     * a delivery date. It has no column-less entry and sets no PageInfo.Calc. Its columns carry no
     * _PurchPlane suffix apart from T_PurchPlane_Quantity.
     */
    private ExpenseInfo makeDetailsForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseDetailsWithDateDeliver.class);
        expenseInfo.add(new FieldInfo("T_PreciseName", "name"));
        expenseInfo.add(new FieldInfo("T_BeginCostContract", "sum"));
        expenseInfo.add(new FieldInfo("T_StandartCharakteristic","gost"));
        expenseInfo.add(new FieldInfo("T_CodeMeas","codeMeas"));
        expenseInfo.add(new FieldInfo("T_PurchPlane_Quantity","quantity"));
        expenseInfo.add(new FieldInfo("T_DateDelivery", "dateDelivery"));
        expenseInfo.add(new FieldInfo("T_DatePayment", "datePayment"));
        expenseInfo.add(new FieldInfo("T_ModePlacing", "modePlacing"));
        expenseInfo.setValue("Page.Name", "Расшифровки");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        return expenseInfo;
    }
}
