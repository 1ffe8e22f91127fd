/*
 * An operation a filter applies to a comparison result, combining it with a boolean or a nested
 * filter; getOpCode returns one of the four codes.
 */
package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

public interface IBoolOperation {
    int FALSE = 0;
    int TRUE = 1;
    int OR = 2;
    int AND = 3;

    boolean get(boolean first, boolean second, Doc docText) throws ENotCompare;

    boolean get(boolean first, IFilter second, Doc docText) throws ENotCompare;

    String getDescription();

    String toString();

    int getOpCode();

    Object clone();
}
