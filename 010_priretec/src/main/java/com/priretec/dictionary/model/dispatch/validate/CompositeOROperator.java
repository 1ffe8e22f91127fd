/*
 * OR node of the validation tree: it passes a pair of records as soon as any child passes. Its
 * toString returns a localized label from Messages.
 */
package com.priretec.dictionary.model.dispatch.validate;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CompositeOROperator")
@XmlRootElement(name = "CompositeOROperator")
public class CompositeOROperator extends AbstractCompositeOperator {

    private final String TO_STRING = Messages.getString("CompositeOROperator.toString");

    @Override
    public boolean validate(TableRecord firstRecord, TableRecord secondRecord) {
        for(IValidateFunction function : getChildValidateFunctions()){
            boolean result = function.validate(firstRecord, secondRecord);
            if(result){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return TO_STRING;
    }

    @Override
    public int getType() {
        return OR_TYPE;
    }
}
