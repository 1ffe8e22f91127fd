/*
 * Pairs a shown value, used by toString, with a returned value that isEqualsReturnField matches
 * candidates against.
 */
package com.priretec.courier.view.docview.comp.models;

public class ReferItem {
    Object showField = null;
    Object returnField = null;

    public ReferItem (Object show, Object ret) {
        showField = show;
        returnField = ret;
    }

    public Object getShowField() {
        return showField;
    }

    public Object getReturnField() {
        return returnField;
    }

    public String toString() {
        return showField == null ? "" : showField.toString();
    }

    private boolean isSameType(Object test) {

        if (returnField == test) return true;
        if (returnField == null || test == null) return false;

        Class thisClass = returnField.getClass();
        Class testClass = test.getClass();

        // Types count as compatible when either class is assignable to the other, so a subclass
        // instance matches its superclass.
        return thisClass == testClass ||
               thisClass.isAssignableFrom(testClass) ||
               testClass.isAssignableFrom(thisClass);
    }

    public boolean isEqualsReturnField(Object test) {

        if (returnField == test) return true;
        if (returnField == null || test == null) return false;
        if (isSameType(test)) {
            if (returnField instanceof Comparable) {
                // Compatible Comparable values compare by compareTo, so BigDecimal 1.0 matches
                // 1.00 although equals would not.
                return ((Comparable) returnField).compareTo(test) == 0;
            }
            return returnField.equals(test);
        }
        // Incompatible types fall back to their strings, so Integer 5 matches the String "5".
        return returnField.toString().equals(test.toString());
    }
}
