/*
 * Holds an expense item that adds a second code and name pair (codeNext, nameNext) and a detail
 * total to ExpenseDefault. The constructor starts with an empty child list. Emptiness and equality
 * also take codeNext into account.
 */
package com.priretec.courier.ext.okdp.expense.type;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Статья РСВДП
 */
@SuppressWarnings("serial")
public class ExpenseRkvdp extends ExpenseDefault {

    public ExpenseRkvdp() {
        this.childs = new ArrayList<>();
    }

    String codeNext = "";
    String nameNext = "";

    /**
     * Статья РСВДП 2
     */
    public String getCodeNext() {
        return this.codeNext;
    }

    public void setCodeNext(String v) {
        this.codeNext = v;
    }

    public String getNameNext() {
        return this.nameNext;
    }

    public void setNameNext(String v) {
        this.nameNext = v;
    }

    BigDecimal itogDetails;

    /**
     * Сумма детализации
     */
    public BigDecimal getItogDetails() {
        return this.itogDetails;
    }

    public void setItogDetails(BigDecimal v) {
        this.itogDetails = v;
    }

    @Override
    public boolean isEmpty() {
        // A filled codeNext on its own makes the item non-empty; the parent's checks decide only
        // when codeNext is empty.
        if (!isEmptyCode(codeNext)) 
            return false;
        return super.isEmpty();    
    }
    
    @Override
    protected boolean equalsExpense(ExpenseDefault st) {
        if (!super.equalsExpense(st)) return false;
        // The cast requires st to be an ExpenseRkvdp, otherwise a ClassCastException is thrown;
        // nameNext plays no part in the comparison.
        return equalsString(codeNext, ((ExpenseRkvdp)st).codeNext);
    }
    
}
