/*
 * AND node of the validation tree: it passes a pair of records only when every child passes. Its
 * toString returns a localized label taken from Messages.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CompositeANDOperator")
@XmlRootElement(name = "CompositeANDOperator")
public class CompositeANDOperator extends AbstractCompositeOperator {

    private final String TO_STRING = Messages.getString("CompositeANDOperator.toString");

    @Override
    public boolean validate(TableRecord firstRecord, TableRecord secondRecord) {
        for(IValidateFunction function : getChildValidateFunctions()){
            boolean result = function.validate(firstRecord, secondRecord);
            if(!result){
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return TO_STRING;
    }

    @Override
    public int getType() {
        return AND_TYPE;
    }
}
