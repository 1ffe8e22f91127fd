/*
 * Names the dictionary and its column that the inherited selection editor picks values from.
 */
package com.priretec.courier.ext.okdp.expense.table;

/**
 * <p>Выбор формы размещения</p>
 */
public class ModePlacingEditor extends DictionarySelectEditor {
	
	protected String getDictionaryName() {
		return "sprasm";
	}

	protected String getDictionaryColumn() {
		return "Spras";
	}
}
