/*
 * Holds a target expense item with a code, a name and a sum, plus two totals over its child items.
 * One total is taken over the children's sum, the other over their itogOkdp. calculate fills both
 * totals, and isGood compares each total with sum, so calculate should run first for the check to
 * see current values. Equality depends on code alone.
 */
package com.priretec.courier.ext.okdp.expense.type;

import com.priretec.courier.ext.okdp.expense.ExpenseData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Целевая статья
 */
@SuppressWarnings("serial")
public class ExpenseTarget extends ExpenseData {

    String code = "";
    String name = "";
    BigDecimal sum;
    BigDecimal itogEconomic;
    BigDecimal itogOkdp;

    public ExpenseTarget() {
        this.childs = new ArrayList<>();
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String v) {
        this.code = v;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String v) {
        this.name = v!=null ? v : "";
    }

    /**
     * Сумма целевой статьи
     */
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal v) {
        sum = v;
    }

    /**
     * Сумма детализации по экономической классификации
     */
    public BigDecimal getItogEconomic() {
        return this.itogEconomic;
    }

    public void setItogEconomic(BigDecimal v) {
        this.itogEconomic = v;
    }

    /**
     * Сумма детализации по ОКДП, РСВДП
     */
    public BigDecimal getItogOkdp() {
        return itogOkdp;
    }

    public void setItogOkdp(BigDecimal v) {
        itogOkdp = v;
    }

    @Override
    public boolean isEmpty() {
        // Empty means a blank or missing code and a missing or zero sum. compareTo is used, so a
        // sum that differs from ZERO only in scale still counts as zero. After that, the parent's
        // checks must also pass.
        boolean rc = (this.code==null || this.code.trim().length()==0) 
            && (this.sum==null || this.sum.compareTo(ZERO)==0);
        if (!rc) return false;
        return super.isEmpty();
    }

    public void calculate() throws Exception {
        // itogEconomic comes from calculateChildSum over the children's "sum" property. itogOkdp
        // comes from the children's own "itogOkdp" property. Any exception from either call
        // propagates.
        setItogEconomic(calculateChildSum("sum"));
        setItogOkdp(calculateChildSum("itogOkdp"));
    }

    public boolean equals(Object o) {
        if (o instanceof ExpenseTarget ) {
            ExpenseTarget t = (ExpenseTarget)o;
            // Identical references count as equal, including two null codes; a null code against a
            // non-null code is unequal.
            if (this.code==t.code) return true;
            if (this.code==null) return false;
            return this.code.equals(t.code);
        }
        return false;
    }

    @Override
    public boolean isGood(String proprtyName) {
        // Only the two totals are checked, each against sum; every other property, sum included,
        // is reported good. A null property name throws NullPointerException.
        if (proprtyName.equals("itogEconomic")) 
            return isGood(sum, itogEconomic);
        else if (proprtyName.equals("itogOkdp")) 
            return isGood(sum, itogOkdp);
        else
            return true;
    }

}
