package com.priretec.courier.ext.tools.script.tag;

import java.math.BigDecimal;

/** Class from constants */
class Constant extends AbstractTag {

    /**
     * Returns the value of the constant
     * 
     * @return the value of the constant
     * @throws Exception if the result could not be obtained
     */
    public Object getValue() throws Exception {
        TypeTag type = getType();
        if (type.isText()) {
            // The text keeps the quotes added by the parser, and they are cut off here, e.g.
            // "\"ab\"" gives ab. toString equals the text because constants have no operands.
            return toString().substring(1, toString().length() - 1);
        }
        if (type.isNumber()) {
            return new BigDecimal(toString());
        }
        if (type.isTrue()) {
            return Boolean.TRUE;
        }
        if (type.isFalse()) {
            return Boolean.FALSE;
        }
        return null;
    }
}
