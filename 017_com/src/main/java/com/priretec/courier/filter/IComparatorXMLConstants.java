package com.priretec.courier.filter;

public interface IComparatorXMLConstants
{
  /** Элемент для типа документов. */
  public static final String TAG_DOC_TYPE = "docType";
  /** Элемент для параметра, имеющего не строчный тип. */
  public static final String TAG_DATA_TYPE = "dataType";
  /** Элемент для поля. */
  public static final String TAG_FIELD = "field";
  /** Элемент для типа фильтра. */
  public static final String TAG_TYPE = "type";
  /** Элемент для типа условия сравнения. */
  public static final String TAG_CONDITION = "condition";
  public static final String TAG_SRC = "source";

  /**
   * Four-digit year. DocMethodType parses dates with the two-digit pattern "dd.MM.yy".
   */
  public static final String DATE_FORMAT_DD_MM_YYYY = "dd.MM.yyyy";

  public static final char EQUALS_CHAR = '=';
  public static final char GREATER_CHAR = '>';
  public static final char SMALLER_CHAR = '<';
  public static final char INCLUDE_CHAR = '?';
  public static final char EQUALS_IGNORE_CASE_CHAR = '~';
  public static final char INCLUDE_IGNORE_CASE_CHAR = '&';
  public static final char INCLUDE_ALL_CHAR = '*';

  /**
   * The entry at index code + 1 is the character for that IComparator code: SMALLER (-1) gives '<'
   * and INCLUDE_ALL (5) gives '*'. NO_CONDITION has no character.
   */
  public final static char[] CONDITIONS = new char[]
               {SMALLER_CHAR, EQUALS_CHAR,
                GREATER_CHAR, INCLUDE_CHAR,
                EQUALS_IGNORE_CASE_CHAR, INCLUDE_IGNORE_CASE_CHAR,
                INCLUDE_ALL_CHAR};
}
