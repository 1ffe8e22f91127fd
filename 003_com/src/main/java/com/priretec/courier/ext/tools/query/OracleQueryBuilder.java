/*
 * Turns a field name and a comparison code into a WHERE fragment with one "?" placeholder,
 * applying UPPER to both sides where case is ignored.
 */
package com.priretec.courier.ext.tools.query;

class OracleQueryBuilder implements QueryBuilder {
	/**
	 * For field NAME this gives UPPER(NAME) like UPPER(?), so the bound value matches regardless
	 * of case.
	 */
	public String getConditionLike(String fieldName) {
		return "UPPER(" + fieldName + ") like UPPER(?)";
	}

	/**
	 * @see QueryBuilder#getCondition(String, int)
	 */
	public String getCondition(String fieldName, int condition) {
		String condTemplate;
		switch (condition) {
			case -1: // less
				condTemplate = fieldName + " < ?";
				break;
			case 0: // equal
				condTemplate = fieldName + " = ?";
				break;
			case 1: // greater
				condTemplate = fieldName + " > ?";
				break;
			case 2: // like
				condTemplate = fieldName + " LIKE ?";
				break;
			case 3: // equal, ignoring case
				condTemplate = "UPPER(" + fieldName + ") = UPPER(?)";
				break;
			case 4: // like, ignoring case
				condTemplate = "UPPER(" + fieldName + ") LIKE UPPER(?)";
				break;
			// Codes outside -1..4 fall back to equality; for example, code 7 with field ID yields
			// "ID = ?".
			default:
				condTemplate = fieldName + " = ?";
				break;
		}
		return condTemplate;
	}
}
