/*
 * Evaluates a binary operator node from its two child tags. Both operands are evaluated first, and
 * then one branch is chosen from the operator kind and the operand classes. The branches are:
 * assignment into a variable, comparison, text joining, BigDecimal arithmetic, and date
 * assignment. Assignments store the result through setValue on the left child and also return it.
 * Any combination no branch handles yields null.
 */
package com.priretec.courier.ext.tools.script.tag;

import java.math.BigDecimal;
import java.util.Date;

/** Class operating with objects */
class OperatorObject extends AbstractTag {

    /**
     * Returns value of tag
     * 
     * @return value of tag
     * @throws Exception if the result could not be obtained
     */
    public Object getValue() throws Exception {
        // Both children are evaluated up front, even for plain LET, so the variable's current
        // value is always read and any exception from either side propagates before the operator
        // is inspected.
        Object obj1 = childA.getValue();
        Object obj2 = childB.getValue();
        int type = getTypeCode();

        // The assignment branch needs the left child to be a variable tag; an assignment operator
        // on any other left side skips to the later branches.
        if (getType().isLet() && childA.getType().isVariable()) {
            if (obj2 instanceof CharSequence) {
                // Plain LET does not need the old value, so str1 stays null; the other assignment
                // kinds use the current value as text.
                String str1 = type == TypeTag.TYPE_OPERATOR_LET ? null : obj1.toString();
                String str2 = obj2.toString();
                // LET replaces the value; LET_ADD appends, e.g. "ab" and "c" store and return "abc".
                switch (type) {
                    case TypeTag.TYPE_OPERATOR_LET:
                        childA.setValue(str2);
                        return str2;
                    case TypeTag.TYPE_OPERATOR_LET_ADD:
                        str1 += str2;
                        childA.setValue(str1);
                        return str1;
                }

            } else if (obj2 instanceof BigDecimal) {
                BigDecimal num2 = (BigDecimal) obj2;
                // Plain LET stores the number as is, without touching the old value.
                if (type == TypeTag.TYPE_OPERATOR_LET) {
                    childA.setValue(num2);
                    return num2;
                }
                // A current value that is not a BigDecimal is converted through its text, e.g.
                // Integer 5 becomes 5 and "2.50" becomes 2.50; text that is not a number throws
                // NumberFormatException.
                BigDecimal num1 = obj1 instanceof BigDecimal ? (BigDecimal) obj1 : new BigDecimal(obj1.toString());
                switch (type) {
                    case TypeTag.TYPE_OPERATOR_LET_ADD:
                        num1 = num1.add(num2);
                        childA.setValue(num1);
                        return num1;
                    case TypeTag.TYPE_OPERATOR_LET_SUB:
                        num1 = num1.subtract(num2);
                        childA.setValue(num1);
                        return num1;
                    case TypeTag.TYPE_OPERATOR_LET_MUL:
                        num1 = num1.multiply(num2);
                        childA.setValue(num1);
                        return num1;
                    case TypeTag.TYPE_OPERATOR_LET_DIV:
                        // divide(BigDecimal, int) keeps num1's scale and uses rounding mode
                        // ROUND_HALF_DOWN. 7 / 2 gives 3, and 7.0 / 2 gives 3.5. A zero divisor
                        // throws ArithmeticException.
                        num1 = num1.divide(num2, BigDecimal.ROUND_HALF_DOWN);
                        childA.setValue(num1);
                        return num1;
                    case TypeTag.TYPE_OPERATOR_LET_MOD:
                        // Scale 0 with ROUND_FLOOR rounds towards negative infinity. 7 /
                        // 2 gives 3, and -7 / 2 gives -4.
                        num1 = num1.divide(num2, 0, BigDecimal.ROUND_FLOOR);
                        childA.setValue(num1);
                        return num1;
                }
            } else if (obj2 instanceof Date) {
                // Dates support plain LET only; other assignment kinds drop through to the final
                // null.
                Date date2 = (Date) obj2;
                switch (type) {
                    case TypeTag.TYPE_OPERATOR_LET:
                        childA.setValue(date2);
                        return date2;
                }
            }

        } else if (getType().isCompare()) {
            // With a null operand only EQ and NOTEQ are decided, by identity; every other comparison
            // is false.
            if (obj1 == null || obj2 == null) {
                switch (type) {
                    case TypeTag.TYPE_OPERATOR_EQ:
                        return obj1 == obj2 ? Boolean.TRUE : Boolean.FALSE;
                    case TypeTag.TYPE_OPERATOR_NOTEQ:
                        return obj1 != obj2 ? Boolean.TRUE : Boolean.FALSE;
                }
                return Boolean.FALSE;
            }
            // rc stays 0 when neither operand is Comparable, so EQ, GE and LE then return true.
            // Comparable operands of different classes, e.g. BigDecimal against String, throw
            // ClassCastException from compareTo.
            int rc = 0;
            if (obj1 instanceof Comparable) {
                rc = ((Comparable) obj1).compareTo(obj2);
            } else if (obj2 instanceof Comparable) {
                // The reversed comparison is negated so rc still gives obj1 relative to obj2, e.g.
                // obj2.compareTo(obj1) = 1 gives rc = -1 and LT is true.
                rc = ((Comparable) obj2).compareTo(obj1) * -1;
            }
            switch (type) {
                case TypeTag.TYPE_OPERATOR_EQ:
                    return rc == 0 ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_NOTEQ:
                    return rc != 0 ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_GT:
                    return rc > 0 ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_GE:
                    return rc >= 0 ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_LT:
                    return rc < 0 ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_LE:
                    return rc <= 0 ? Boolean.TRUE : Boolean.FALSE;
            }

        } else if (obj1 instanceof CharSequence && obj2 instanceof CharSequence) {
            // Reached only when neither the assignment branch nor the comparison branch applies.
            // ADD concatenates.
            String str1 = obj1.toString();
            String str2 = obj2.toString();
            switch (type) {
                case TypeTag.TYPE_OPERATOR_ADD:
                    return str1 + str2;
                case TypeTag.TYPE_OPERATOR_EQ:
                    return str1.equals(str2) ? Boolean.TRUE : Boolean.FALSE;
                case TypeTag.TYPE_OPERATOR_NOTEQ:
                    return !str1.equals(str2) ? Boolean.TRUE : Boolean.FALSE;
            }

        } else if (obj1 instanceof Number && obj2 instanceof Number) {
            // Any Number is converted through its text, e.g. Integer 3 becomes 3 and Double 0.1
            // becomes 0.1, so mixed numeric classes can be combined.
            BigDecimal num1 = obj1 instanceof BigDecimal ? (BigDecimal) obj1 : new BigDecimal(obj1.toString());
            BigDecimal num2 = obj2 instanceof BigDecimal ? (BigDecimal) obj2 : new BigDecimal(obj2.toString());
            switch (type) {
                case TypeTag.TYPE_OPERATOR_ADD:
                    return num1.add(num2);
                case TypeTag.TYPE_OPERATOR_SUB:
                    return num1.subtract(num2);
                case TypeTag.TYPE_OPERATOR_MUL:
                    return num1.multiply(num2);
                case TypeTag.TYPE_OPERATOR_DIV:
                    // Division and modulo use the same scale and rounding rules as LET_DIV and
                    // LET_MOD above.
                    return num1.divide(num2, BigDecimal.ROUND_HALF_DOWN);
                case TypeTag.TYPE_OPERATOR_MOD:
                    return num1.divide(num2, 0, BigDecimal.ROUND_FLOOR);
            }

        } else if (obj1 instanceof Date && obj2 instanceof Date) {
            // Here childA is not a variable or the operator is not an assignment; a tag that keeps
            // AbstractTag.setValue throws UnsupportedOperationException on LET.
            Date date2 = (Date) obj2;
            switch (type) {
                case TypeTag.TYPE_OPERATOR_LET:
                    childA.setValue(date2);
                    return date2;
            }
        }
        // Null is returned for any unmatched pairing, e.g. SUB on two strings or ADD of a string
        // and a number.
        return null;
    }
}
