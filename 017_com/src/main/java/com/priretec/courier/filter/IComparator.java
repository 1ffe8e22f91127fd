/*
 * Contract for document comparators used by filters. compareWith gives a boolean outcome and
 * compare an int, under a condition code from the constants below or NO_CONDITION.
 * getCorrectConditions returns a boolean array, optionally for a given source class.
 */
package com.priretec.courier.filter;

public interface IComparator {
    int SMALLER = -1;
    int EQUALS = 0;
    int GREATER = 1;
    int INCLUDE = 2;
    int EQUALS_IGNORE_CASE = 3;
    int INCLUDE_IGNORE_CASE = 4;
    int INCLUDE_ALL = 5;
    public final static int NO_CONDITION = 1000;

    boolean compareWith(Object aDoc) throws ENotCompare;

    int compare(Object aDoc) throws ENotCompare;

    String getDocType();

    void setDocType(String docType);

    String getName();

    void setName(String name);

    String value();

    Object getSource();

    void setSource(Object source);

    int getCondition();

    void setCondition(int condition) throws EBadCondition;

    String getConditionString();

    String getMethod();

    boolean[] getCorrectConditions();

    boolean[] getCorrectConditions(Class sourceClass);

    Object clone();
}
