/*
 * Contract for every node of the validation tree: validate tests a pair of records, and isSimple
 * is true for a leaf comparison and false for a composite.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.model.TableRecord;

public interface IValidateFunction {

    boolean validate(TableRecord firstRecord, TableRecord secondRecord);
    boolean isSimple();
}
