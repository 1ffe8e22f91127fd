/*
 * Builds single-placeholder WHERE fragments and folds case with UCASE on both the column and the
 * parameter for codes 3 and 4.
 */
package com.priretec.courier.ext.tools.query;

public class SQL92QueryBuilder implements QueryBuilder	{
	/**
	 * Constructor for SQL92QueryBuilder.
	 */
	SQL92QueryBuilder()	{
		super();
	}


	public String getConditionLike( String fieldName )	{
		return fieldName + " like ?";
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.tools.query.QueryBuilder#getCondition(java.lang.String, int)
	 */
	public String getCondition(String fieldName, int condition) {
	  String condTemplate;
	  switch (condition) {
	  case -1 : // less
		condTemplate = fieldName + " < ?";
		break;
	  case 0 : // equal
		condTemplate = fieldName + " = ?";
		break;
	  case 1 : // greater
		condTemplate = fieldName + " > ?";
		break;
	  case 2 : // like
		condTemplate = fieldName + " LIKE ?";
		break;
	  case 3 : // equal, ignoring case
		// For field NAME this yields UCASE(NAME) = UCASE(?), so the database upper-cases both the
		// column and the bound value before comparing them.
		condTemplate = "UCASE(" + fieldName + ") = UCASE(?)";
		break;
	  case 4: // like, ignoring case
		condTemplate = "UCASE(" + fieldName + ") LIKE UCASE(?)";
		break;
	  // Codes outside -1..4 fall back to equality.
	  default:
		condTemplate = fieldName + " = ?";
	  }
	  return condTemplate;
	}
}
