/*
 * Classifies one token of script text into an integer type code and answers category and priority
 * questions about that code. getType first matches exact operator, keyword and constant spellings.
 * If none match, it falls back to the token's shape: ${...} variables, quoted text, bracketed
 * groups or function calls, and numbers. The codes are banded: 1–99 operators, 100–199 groups,
 * 200–299 functions and 300–399 constants, and the range tests isOperator, isGroup, isFunction and
 * isConstant depend on a new code being placed in the right band.
 */
package com.priretec.courier.ext.tools.script.tag;

import java.math.BigDecimal;

class TypeTag {
	
	/**
	 * Zero is excluded by isOperator (type > 0) and matches no other band, so an unrecognized
	 * token belongs to no category.
	 */
	static final int TYPE_NA = 0;
	static final int TYPE_OPERATOR_ADD = 1;											// math
	static final int TYPE_OPERATOR_SUB = 2;
	static final int TYPE_OPERATOR_MUL = 3;
	static final int TYPE_OPERATOR_DIV = 4;
	static final int TYPE_OPERATOR_MOD = 5;
	static final int TYPE_OPERATOR_AND = 6;											// logic
	static final int TYPE_OPERATOR_OR = 7;
	static final int TYPE_OPERATOR_XOR = 8;
	static final int TYPE_OPERATOR_EQ = 9;											// compare
	static final int TYPE_OPERATOR_NOTEQ = 10;
	static final int TYPE_OPERATOR_GT = 11;
	static final int TYPE_OPERATOR_GE = 12;
	static final int TYPE_OPERATOR_LT = 13;
	static final int TYPE_OPERATOR_LE = 14;
	static final int TYPE_OPERATOR_NOT = 15;
	static final int TYPE_OPERATOR_LET = 16;										// objects
	static final int TYPE_OPERATOR_LET_ADD = 17;									// objects with operation
	static final int TYPE_OPERATOR_LET_SUB = 18;
	static final int TYPE_OPERATOR_LET_MUL = 19;
	static final int TYPE_OPERATOR_LET_DIV = 20;
	static final int TYPE_OPERATOR_LET_MOD = 21;
	
	/**
	 * From here the codes are banded by hundreds, and the is* range checks below read the category
	 * from the band alone.
	 */
	static final int TYPE_GROUP_BRACKET = 100;										//like (A * B) + (C * D)
	static final int TYPE_FUNCTION = 200;
	static final int TYPE_CONSTANT_TEXT = 300;										// like "Hello world!" (" is mandatory)
	static final int TYPE_CONSTANT_NUMBER = 301;									// like 1.23 or 321
	static final int TYPE_CONSTANT_TRUE = 302;
	static final int TYPE_CONSTANT_FALSE = 303;
	static final int TYPE_CONSTANT_NULL = 304;
	static final int TYPE_VARIABLE = 400;											// like ${fio} (${ } is mandatory)
	
	/**
	 * Codes from 1000 up lie outside every band tested below, so only exact checks such as
	 * isFunctionParameter see them; getType never produces them.
	 */
	static final int TYPE_FUNCTION_OPEN = 1000;
	static final int TYPE_BRACKET_OPEN = 1001;
	static final int TYPE_BRACKET_CLOSE = 1002;
	
	static final int TYPE_FUNCTION_PARAMETER = 1003;
	
	/**
	 * getWeight returns these values. "=" and the compound assignments get the largest value, 6,
	 * and any non-operator gets 0.
	 */
	static final int PRIORITY_MATH_MUL_OR_SUB = 1; // * / %
	static final int PRIORITY_MATH_OTHER = 2; // + -
	static final int PRIORITY_COMPARE = 3; // == != < > <= >=
	static final int PRIORITY_AND = 4; // && and
	static final int PRIORITY_OR = 5; // || or xor
	static final int PRIORITY_LET = 6;
	
	/**
	 * Empty text returns TYPE_NA before charAt(len-1) is reached, which would otherwise throw on
	 * an empty string.
	 */
	static TypeTag getType(String typeText) {
		int type;
		int len = typeText.length();
		if (len == 0) {
			return new TypeTag(TYPE_NA);
		}
		// Symbols match exactly, while word operators and constants ignore case, so "AND", "Not"
		// and "TRUE" are recognized. "!=", "<>" and "#" all give NOTEQ. A single "=" is LET, not
		// EQ; equality needs "==".
		type = 
				"+".equals(typeText) ? TYPE_OPERATOR_ADD :										// math
				("-".equals(typeText)) ? TYPE_OPERATOR_SUB :
				("*".equals(typeText)) ? TYPE_OPERATOR_MUL :
				("/".equals(typeText)) ? TYPE_OPERATOR_DIV :
				("%".equals(typeText)) ? TYPE_OPERATOR_MOD :
							
				("<".equals(typeText)) ? TYPE_OPERATOR_LT :										// compare
				("<=".equals(typeText)) ? TYPE_OPERATOR_LE :
				(">=".equals(typeText)) ? TYPE_OPERATOR_GE :
				(">".equals(typeText)) ? TYPE_OPERATOR_GT :
				("==".equals(typeText)) ? TYPE_OPERATOR_EQ :
				("!=".equals(typeText)) ? TYPE_OPERATOR_NOTEQ :
				("<>".equals(typeText)) ? TYPE_OPERATOR_NOTEQ :
				("#".equals(typeText)) ? TYPE_OPERATOR_NOTEQ :
				
				("&&".equals(typeText)) ? TYPE_OPERATOR_AND :										// logic
				("||".equals(typeText)) ? TYPE_OPERATOR_OR :
				("and".equalsIgnoreCase(typeText)) ? TYPE_OPERATOR_AND :										
				("or".equalsIgnoreCase(typeText)) ? TYPE_OPERATOR_OR :										
				("xor".equalsIgnoreCase(typeText)) ? TYPE_OPERATOR_XOR :
				
				("=".equals(typeText)) ? TYPE_OPERATOR_LET :										// objects
				("+=".equals(typeText)) ? TYPE_OPERATOR_LET_ADD :									// objects with operation
				("-=".equals(typeText)) ? TYPE_OPERATOR_LET_SUB :
				("*=".equals(typeText)) ? TYPE_OPERATOR_LET_MUL :
				("/=".equals(typeText)) ? TYPE_OPERATOR_LET_DIV :
				("%=".equals(typeText)) ? TYPE_OPERATOR_LET_MOD :
				
				("!".equals(typeText)) ? TYPE_OPERATOR_NOT :										// not
				("not".equalsIgnoreCase(typeText)) ? TYPE_OPERATOR_NOT :
				
				("true".equalsIgnoreCase(typeText)) ? TYPE_CONSTANT_TRUE :							// constants
				("false".equalsIgnoreCase(typeText)) ? TYPE_CONSTANT_FALSE :						
				("null".equalsIgnoreCase(typeText)) ? TYPE_CONSTANT_NULL : TYPE_NA;
		// Shape checks run only when no spelling matched, so the word "null" stays
		// TYPE_CONSTANT_NULL and is never tried as a number.
		if (type == TYPE_NA) {
			// len is at least 1 here, so both charAt calls are in range.
			char lastChar = typeText.charAt(len-1);
			// "${fio}" becomes a variable. The check precedes the quoted-text test, and "${}" also
			// counts as a variable.
			if (typeText.startsWith("${") && lastChar == '}') {
				type = TYPE_VARIABLE;
			} else if (typeText.charAt(0) == '"' && lastChar == '"' && len > 1) {
				type = TYPE_CONSTANT_TEXT;
			} else if (lastChar == ')') {
				// For "(a+b)", '(' is at index 0, giving GROUP. For "sum(a)", '(' is at index 3,
				// giving FUNCTION. "a)" has no '(', giving NA.
				int i = typeText.indexOf('(');
				type = 
						i == 0 ? TYPE_GROUP_BRACKET : 
						i > 0 ? TYPE_FUNCTION : TYPE_NA;
					
			} else {
				// BigDecimal decides what a number is, so "1.23", "321" and "1E3" qualify; a parse
				// failure leaves TYPE_NA.
				try {
					new BigDecimal(typeText);
					type = TYPE_CONSTANT_NUMBER;
				} catch (Exception exc) {
				}
			}
		}
		return new TypeTag(type);
	}
	
	private int type;
	
	TypeTag(int type) {
		this.type = type;
	}
	
	int getType() {
		return type;
	}
	
	boolean isOperator() {
		return type > 0 && type < 100;
	}
	
	boolean isGroup() {
		return type >= 100 && type < 200;
	}
	
	boolean isFunction() {
		return type >= 200 && type < 300;
	}
	
	boolean isConstant() {
		return type >= 300 && type < 400;
	}
	
	boolean isText() {
		return type == TYPE_CONSTANT_TEXT;
	}
	
	boolean isNumber() {
		return type == TYPE_CONSTANT_NUMBER;
	}
	
	boolean isTrue() {
		return type == TYPE_CONSTANT_TRUE;
	}
	boolean isFalse() {
		return type == TYPE_CONSTANT_FALSE;
	}
	boolean isNull() {
		return type == TYPE_CONSTANT_NULL;
	}
	
	boolean isVariable() {
		return type == TYPE_VARIABLE;
	}
	
	boolean isFunctionParameter() {
		return type == TYPE_FUNCTION_PARAMETER;
	}
	
	/**
	 * Covers the six assignment codes 16–21: "=", "+=", "-=", "*=", "/=" and "%=".
	 */
	boolean isLet() {
		return type == TYPE_OPERATOR_LET || type == TYPE_OPERATOR_LET_ADD ||  
				type == TYPE_OPERATOR_LET_DIV || type == TYPE_OPERATOR_LET_MUL || 
				type == TYPE_OPERATOR_LET_MOD || type == TYPE_OPERATOR_LET_SUB;
	}

	boolean isCompare() {
		return type == TYPE_OPERATOR_EQ || type == TYPE_OPERATOR_NOTEQ || 
				type == TYPE_OPERATOR_LT || type == TYPE_OPERATOR_GT || 
				type == TYPE_OPERATOR_LE || type == TYPE_OPERATOR_GE;
	}
	
	boolean isOperatorBoolean() {
		return type == TYPE_OPERATOR_AND ||
				type == TYPE_OPERATOR_OR || 
				type == TYPE_OPERATOR_XOR || 
				type == TYPE_OPERATOR_NOT;
	}
	
	/**
	 * Math, compare and assignment operators. NOT (15) is counted as boolean even though it sits
	 * among the compare codes.
	 */
	boolean isOperatorObject() {
		return isOperator() && ! isOperatorBoolean();
	}

	/**
	 * For example, "*" gives 1, "+" gives 2, "==" gives 3, "&&" gives 4, "xor" gives 5 and "+="
	 * gives 6. NOT and every non-operator give 0.
	 */
	int getWeight() {
		switch (type) {
		case TYPE_OPERATOR_ADD:
		case TYPE_OPERATOR_SUB:
			return PRIORITY_MATH_OTHER;
		case TYPE_OPERATOR_MUL:
		case TYPE_OPERATOR_DIV:
		case TYPE_OPERATOR_MOD:
			return PRIORITY_MATH_MUL_OR_SUB;
		case TYPE_OPERATOR_AND:
			return PRIORITY_AND;
		case TYPE_OPERATOR_OR:
		case TYPE_OPERATOR_XOR:
			return PRIORITY_OR;
		case TYPE_OPERATOR_EQ:
		case TYPE_OPERATOR_NOTEQ:
		case TYPE_OPERATOR_LT:
		case TYPE_OPERATOR_GT:
		case TYPE_OPERATOR_LE:
		case TYPE_OPERATOR_GE:
			return PRIORITY_COMPARE;
		case TYPE_OPERATOR_LET:
		case TYPE_OPERATOR_LET_ADD:
		case TYPE_OPERATOR_LET_SUB:
		case TYPE_OPERATOR_LET_MUL:
		case TYPE_OPERATOR_LET_DIV:
		case TYPE_OPERATOR_LET_MOD:
			return PRIORITY_LET;
		default:
			return 0;
		}
	}
}
