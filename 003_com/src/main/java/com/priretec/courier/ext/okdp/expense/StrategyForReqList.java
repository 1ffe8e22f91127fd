/*
 * Configures the four-level expense breakdown for the "ReqList" table under the display name
 * "Перечень нужд". The levels are target item at the root, then economic item, then an OKDP level,
 * then detail lines, each linked as the child of the one before. Every level is an ExpenseInfo
 * whose FieldInfo entries tie unsuffixed table columns to properties. Its Page and PageInfo values
 * name the page and its code, name and sum properties, and every level above the leaf also names a
 * Calc property. The constructor finishes by setting the row-index column, the sort columns and
 * three clear-column rules.
 */
package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.ext.okdp.expense.type.ExpenseDetails;
import com.priretec.courier.ext.okdp.expense.type.ExpenseEconomic;
import com.priretec.courier.ext.okdp.expense.type.ExpenseOkdpWithClassName;
import com.priretec.courier.ext.okdp.expense.type.ExpenseTarget;

class StrategyForReqList extends Strategy
{
    public StrategyForReqList()
    {
        setName("Перечень нужд");
        setTableName("ReqList");
        // init runs inside the constructor, so the level chain and column rules exist as soon as
        // the object does.
        init();
    }

    private void init()
    {
        // Levels are created first and chained afterwards. The third level here is an
        // ExpenseOkdpWithClassName, where the two RKVDP-based strategies use ExpenseRkvdp.
        ExpenseInfo target = makeTargetForReqList();
        ExpenseInfo economic = makeEconomicForReqList();
        ExpenseInfo okdp = makeOkdpForReqList();
        ExpenseInfo details = makeDetailsForReqList();

        setRoot(target);
        target.setChild(economic);
        economic.setChild(okdp);
        okdp.setChild(details);

        // T_RawNumber is the row index and also the last sort key.
        setRowIndexColumn("T_RawNumber");

        // Sort keys follow the level chain: target code and name, economic code and name, then the
        // OKDP code, kind name and class name, then the row number.
        setSortColumns("T_TargetItemCode," +
                "T_TargetItemName," +
                "T_EconomicItemCode," +
                "T_EconomicItemName," +
                "T_OKDPCode," +
                "T_OKDPKindName," +
                "T_OKDPClassName," +
                "T_RawNumber");

        // Clear rules run from the OKDP level up to the target level. Each first list holds the
        // keys of that level and the levels above, plus the level's amount column. The second and
        // third lists are identical and hold the level's name and amount columns; for OKDP these
        // are both the kind name and the class name, plus T_FinancialValue.
        addClearColumn("T_TargetItemCode,T_TargetItemName,T_EconomicItemCode,T_EconomicItemName,T_OKDPCode," +
                        "T_OKDPKindName,T_OKDPClassName,T_FinancialValue",
                "T_OKDPKindName,T_OKDPClassName,T_FinancialValue",
                "T_OKDPKindName,T_OKDPClassName,T_FinancialValue");

        // Economic-level rule, whose amount column is T_EcItemFinancing.
        addClearColumn("T_TargetItemCode,T_TargetItemName,T_EconomicItemCode,T_EconomicItemName,T_EcItemFinancing",
                "T_EconomicItemName,T_EcItemFinancing",
                "T_EconomicItemName,T_EcItemFinancing");

        // Target-level rule, whose amount column is T_Limits.
        addClearColumn("T_TargetItemCode,T_TargetItemName,T_Limits",
                "T_TargetItemName,T_Limits",
                "T_TargetItemName,T_Limits");

    }

    /**
     * Root ExpenseTarget level over T_TargetItemCode, T_TargetItemName and T_Limits, with the same
     * column-less itogEconomic and itogOkdp entries as the other strategies' target levels.
     */
    private ExpenseInfo makeTargetForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseTarget.class);
        expenseInfo.add(new FieldInfo("T_TargetItemCode", "code"));
        expenseInfo.add(new FieldInfo("T_TargetItemName", "name"));
        expenseInfo.add(new FieldInfo("T_Limits", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogEconomic","sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","itogOkdp"));

        expenseInfo.setValue("Page.Name", "Целевая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        // Calc names itogEconomic, the column-less entry added above; Code, Name and Sum name the
        // column-bound properties.
        expenseInfo.setValue("PageInfo.Calc", "itogEconomic");
        return expenseInfo;
    }

    /**
     * Economic level: code, name and T_EcItemFinancing as its sum, plus the column-less itogOkdp
     * entry that its Calc refers to.
     */
    private ExpenseInfo makeEconomicForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseEconomic.class);
        expenseInfo.add(new FieldInfo("T_EconomicItemCode","code"));
        expenseInfo.add(new FieldInfo("T_EconomicItemName","name"));
        expenseInfo.add(new FieldInfo("T_EcItemFinancing", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogOkdp","sum"));

        expenseInfo.setValue("Page.Name", "Экономическая статья");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogOkdp");
        return expenseInfo;
    }

    /**
     * OKDP level: besides code, name and sum, it maps T_OKDPClassName to className, and its Calc
     * property is the column-less itogDetails entry.
     */
    private ExpenseInfo makeOkdpForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseOkdpWithClassName.class);
        expenseInfo.add(new FieldInfo("T_OKDPCode","code"));
        expenseInfo.add(new FieldInfo("T_OKDPKindName","name"));
        expenseInfo.add(new FieldInfo("T_OKDPClassName","className"));
        expenseInfo.add(new FieldInfo("T_FinancialValue", "sum"));
        expenseInfo.add(new FieldInfo(null, "itogDetails","sum"));

        expenseInfo.setValue("Page.Name", "ОКДП");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        expenseInfo.setValue("PageInfo.Calc", "itogDetails");
        return expenseInfo;
    }

    /**
     * Leaf ExpenseDetails level. Most of its columns carry a _Req or _ReqList suffix, it maps no
     * delivery date, and it sets no Calc value.
     */
    private ExpenseInfo makeDetailsForReqList()
    {
        ExpenseInfo expenseInfo = new ExpenseInfo();
        expenseInfo.setType(ExpenseDetails.class);
        expenseInfo.add(new FieldInfo("T_PreciseName_Req", "name"));
        expenseInfo.add(new FieldInfo("T_PreciseSum_Req", "sum"));
        expenseInfo.add(new FieldInfo("T_GOST","gost"));
        expenseInfo.add(new FieldInfo("T_CodeMeas_Req","codeMeas"));
        expenseInfo.add(new FieldInfo("T_Quantity","quantity"));
        expenseInfo.add(new FieldInfo("T_DatePayment_ReqList", "datePayment"));
        expenseInfo.add(new FieldInfo("T_ModePlacing_ReqList", "modePlacing"));
        expenseInfo.setValue("Page.Name", "Расшифровки");
        expenseInfo.setValue("PageInfo.Code", "code");
        expenseInfo.setValue("PageInfo.Name", "name");
        expenseInfo.setValue("PageInfo.Sum", "sum");
        return expenseInfo;
    }

}
