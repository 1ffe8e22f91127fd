/*
 * Bases every value provider's equality and hash code on its column view bean alone, so two
 * providers reading the same column are equal whatever their class. A null bean hashes to 0 and
 * equals only another null bean, which keeps hashCode consistent with equals.
 */
package com.priretec.dictionary.model.dispatch.validate;

public abstract class AbstractValuesProvider implements IValuesToCompareProvider {

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof IValuesToCompareProvider))
            return false;
        IValuesToCompareProvider other = (IValuesToCompareProvider) obj;
        if (this.getColumnViewBean() != null ? !this.getColumnViewBean().equals(other.getColumnViewBean()) : other.getColumnViewBean() != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.getColumnViewBean() != null ? this.getColumnViewBean().hashCode() : 0;
    }
}
