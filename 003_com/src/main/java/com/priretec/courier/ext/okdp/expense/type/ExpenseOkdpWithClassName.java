/*
 * Adds a className text property to ExpenseOkdp; the setter turns null into an empty string, so it
 * never stores null.
 */
package com.priretec.courier.ext.okdp.expense.type;

/**
 * Статья ОКДП
 */
public class ExpenseOkdpWithClassName extends ExpenseOkdp {

    String className = "";

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className!=null ? className : "";
    }

}
