/*
 * Builds WHERE fragments with a single "?" placeholder, using plain comparison operators and no
 * case-folding functions.
 */
package com.priretec.courier.ext.tools.query;

class SQL89QueryBuilder implements QueryBuilder {
	public String getConditionLike(String fieldName) {
		return fieldName + " like ?";
	}

	/**
	 * This method is not part of QueryBuilder, so it is reachable only through a SQL89QueryBuilder
	 * reference.
	 */
	public String getConditionEqualsIgnoreCase(String fieldName) {
		return fieldName + " = ?";
	}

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
				condTemplate = fieldName + " = ?";
				break;
			case 4: // like, ignoring case
				condTemplate = fieldName + " LIKE ?";
				break;
			// Unknown codes produce equality; for example, code 9 with field ID yields "ID = ?".
			default:
				condTemplate = fieldName + " = ?";
				break;
		}
		return condTemplate;
	}
}
