package com.priretec.courier.ext.tools.script.tag;

/** Boolean operations */
class OperatorBoolean extends AbstractTag {

    /**
     * Returns value of tag
     * 
     * @return value of tag
     * @throws Exception if the result could not be obtained
     */
    public Object getValue() throws Exception {
        // NOT uses only the right operand and negates it. A result that is not Boolean gives
        // null.
        if (getTypeCode() == TypeTag.TYPE_OPERATOR_NOT) {
            Object result = childB.getValue();
            if (result instanceof Boolean) {
                return ((Boolean) result).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
            }
        } else {
            Object childAValue = childA.getValue();
            if (childAValue instanceof Boolean) {
                boolean childABoolean = ((Boolean) childAValue).booleanValue();
                // AND and OR can return from the left operand alone, and then the right operand
                // is not evaluated.
                if (getTypeCode() == TypeTag.TYPE_OPERATOR_AND && !childABoolean) {
                    return Boolean.FALSE;
                }
                if (getTypeCode() == TypeTag.TYPE_OPERATOR_OR && childABoolean) {
                    return Boolean.TRUE;
                }
                Object childBValue = childB.getValue();
                if (childBValue instanceof Boolean) {
                    boolean childBBoolean = ((Boolean) childBValue).booleanValue();
                    if (getTypeCode() == TypeTag.TYPE_OPERATOR_XOR) {
                        // XOR is true when the two operands differ, e.g. true and false give
                        // true.
                        childBBoolean = (childABoolean != childBBoolean);
                    }
                    return childBBoolean ? Boolean.TRUE : Boolean.FALSE;
                }
            }
        }
        // Null means an operand was not Boolean.
        return null;
    }
}
