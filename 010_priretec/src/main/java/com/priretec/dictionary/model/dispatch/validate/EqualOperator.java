/*
 * Leaf check that passes when the value read from the first record equals the value read from the
 * second record. SIGN is a localized string from Messages that serves both as the type and as the
 * separator in toString.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;

public class EqualOperator extends AbstractSimpleOperator {

    public static final String SIGN = Messages.getString("EqualOperator.toString");

    public EqualOperator(){
        super();
    }

    public EqualOperator(IValuesToCompareProvider firstProvider, IValuesToCompareProvider secondProvider) {
        super(firstProvider, secondProvider);
    }

    @Override
    public boolean validate(TableRecord firstRecord, TableRecord secondRecord) {
        String firstValue = firstProvider.getValue(firstRecord);
        String secondValue = secondProvider.getValue(secondRecord);
        return firstValue.equals(secondValue);
    }

    @Override
    public String toString() {
        // Joins the two providers' toString around the sign, for example the first column label,
        // then SIGN, then the second column label.
        return firstProvider + SIGN + secondProvider;
    }

    @Override
    public String getType() {
        return SIGN;
    }
}
