/*
 * Leaf check that passes when the values read from the two records differ. SIGN is a localized
 * string from Messages that serves both as the type and as the separator in toString.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;

public class UnEqualOperator extends AbstractSimpleOperator {

    public static final String SIGN = Messages.getString("UnEqualOperator.toString");

    public UnEqualOperator(){
        super();
    }

    public UnEqualOperator(IValuesToCompareProvider firstProvider, IValuesToCompareProvider secondProvider) {
        super(firstProvider, secondProvider);
    }

    @Override
    public boolean validate(TableRecord firstRecord, TableRecord secondRecord) {
        String firstValue = firstProvider.getValue(firstRecord);
        String secondValue = secondProvider.getValue(secondRecord);
        return !firstValue.equals(secondValue);
    }

    @Override
    public String toString() {
        return firstProvider + SIGN + secondProvider;
    }

    @Override
    public String getType() {
        return SIGN;
    }
}
