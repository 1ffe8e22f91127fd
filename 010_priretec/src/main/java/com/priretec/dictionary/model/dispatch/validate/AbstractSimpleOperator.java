/*
 * Base for a leaf comparison that reads one string from each of two records through two providers;
 * each subclass decides how the two strings are compared. The static factory chooses the subclass
 * by the operator sign. The no-argument constructor and the setters let JAXB fill the providers,
 * which are mapped as TableRecordValuesProvider elements. Two null providers count as equal.
 */
package com.priretec.dictionary.model.dispatch.validate;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractSimpleOperator implements IValidateFunction {

    /**
     * Any operatorType other than EqualOperator.SIGN gives an UnEqualOperator; the assert checks
     * this only when assertions are enabled. Passing UnEqualOperator.SIGN fails the first
     * compareTo and takes the else branch. A null operatorType throws NullPointerException from
     * compareTo.
     */
    public static IValidateFunction create(String operatorType, IValuesToCompareProvider firstProvider, IValuesToCompareProvider secondProvider){
        IValidateFunction result;
        if(EqualOperator.SIGN.compareTo(operatorType) == 0){
            result = new EqualOperator(firstProvider, secondProvider);
        }
        else {
            assert UnEqualOperator.SIGN.compareTo(operatorType) == 0;
            result = new UnEqualOperator(firstProvider, secondProvider);
        }
        return result;
    }

    protected IValuesToCompareProvider firstProvider;
    protected IValuesToCompareProvider secondProvider;

    /**
     * JAXB uses this constructor and then calls the setters; until then both providers are null
     * and validate would throw.
     */
    public AbstractSimpleOperator(){

    }

    protected AbstractSimpleOperator(IValuesToCompareProvider firstProvider, IValuesToCompareProvider secondProvider){
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public abstract String getType();

    @XmlElement(name = "firstProvider", type = TableRecordValuesProvider.class)
    public IValuesToCompareProvider getFirstProvider() {
        return firstProvider;
    }

    public void setFirstProvider(IValuesToCompareProvider firstProvider) {
        this.firstProvider = firstProvider;
    }

    @XmlElement(name = "secondProvider", type = TableRecordValuesProvider.class)
    public IValuesToCompareProvider getSecondProvider() {
        return secondProvider;
    }

    public void setSecondProvider(IValuesToCompareProvider secondProvider) {
        this.secondProvider = secondProvider;
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // This runtime-class check makes an EqualOperator unequal to an UnEqualOperator even when
        // both hold the same providers.
        if (!getClass().isInstance(obj))
            return false;
        AbstractSimpleOperator other = (AbstractSimpleOperator) obj;
        // Null-safe comparison: the two sides match only if both providers are null or the first
        // provider's equals accepts the second.
        if (this.firstProvider != null ? !this.firstProvider.equals(other.firstProvider) : other.firstProvider != null)
            return false;
        if (this.secondProvider != null ? !this.secondProvider.equals(other.secondProvider) : other.secondProvider != null)
            return false;
        return true;
    }
}
