package com.priretec.courier.ext.impl.search;

/**
 * Comparator codes shared by the factories, the filters and the SQL conditions. Every code must
 * stay unique, because switch statements dispatch on them. The case-insensitive variants all lie
 * above 100.
 */
interface FilterConstant {
	static final int TYPE_GROUP        			= 0;
	static final int TYPE_EQ           			= 1;
	static final int TYPE_GT           			= 2;
	static final int TYPE_GE           			= 3;
	static final int TYPE_LT           			= 4;
	static final int TYPE_LE           			= 5;
	static final int TYPE_NE           			= 6;
	static final int TYPE_LIKE         			= 10;
	static final int TYPE_NOT_LIKE     			= 11;
	static final int TYPE_BETWEEN      			= 12;
	static final int TYPE_NOT_BETWEEN  			= 13;
	static final int TYPE_ANY          			= 14;
	static final int TYPE_NOT_ANY      			= 15;

	/** Признак сравнения строк без учета регистра "=" */
	static final int TYPE_EQ_NOCASE				= 101;
	
	/** Признак сравнения строк без учета регистра "<>" */	
	static final int TYPE_NE_NOCASE				= 106;
	
	/** Признак сравнения строк без учета регистра "LIKE" */	
	static final int TYPE_LIKE_NOCASE			= 110;
	
	/** Признак сравнения строк без учета регистра "NOT LIKE" */	
	static final int TYPE_NOT_LIKE_NOCASE		= 111;
	
	/** Признак сравнения строк без учета регистра "BETWEEN" */	
	static final int TYPE_BETWEEN_NOCASE		= 113;
	
	/** Признак сравнения строк без учета регистра "NOT BETWEEN" */	
	static final int TYPE_NOT_BETWEEN_NOCASE	= 114;
	
	/** Признак сравнения строк без учета регистра "IN" */	
	static final int TYPE_ANY_NOCASE			= 115;
	
	/** Признак сравнения строк без учета регистра "NOT IN" */	
	static final int TYPE_NOT_ANY_NOCASE		= 116;
}
