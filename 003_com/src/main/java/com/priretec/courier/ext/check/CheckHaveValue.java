/*
 * Passes when the inherited field holds the configured value, in at least one row when that field
 * is a table column, and otherwise throws with text built by a Comparator. A CheckConditions gate
 * is evaluated for each row, so a row where its condition fails cannot satisfy the check.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.script.Comparator;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Проверка, имеются ли указанные значения в колонке таблицы.
 * Если значение не найдено, проверка не проходит.
 */
public class CheckHaveValue extends AbstractCheckProc {

	private static final String ATTR_VALUE = "value"; 
	private static final String ATTR_NOCASE = "ignoreCase";
    
	
	private CheckConditions checker = new CheckConditions();
	
	private Comparator comparator = new Comparator();
	
	private String value;
	private boolean ignoreCase;
	
	
	public CheckHaveValue() {
		super("Проверка, имеются ли определенные значения в колонке таблицы");
	}

	/** Обрабатывает параметры.
	 */
	@Override
	public void init( Element xnode ) {

		super.init( xnode );

		checker.init(xnode);

		// A Comparator configuration error is only logged, so the rest of init still runs.
		try {
			comparator.init(xnode); 
		} catch (Exception e) {
			Msg.logStackTrace(e);
		}

		
		value = xnode.getAttribute(ATTR_VALUE);
		
		// Boolean.valueOf gives true only for "true" in any case; a missing attribute yields false
		// and an exact comparison.
		ignoreCase = Boolean.valueOf( xnode.getAttribute(ATTR_NOCASE) ).booleanValue();
	}

	/** Выполняет проверку операции.
	 * @param	dc DocContent	- документ.
	 * @exception ECheckFailed
	 */
	@Override
	public void checkDoc( DocContent dc ) throws ECheckFailed {

		checker.setDocContent(dc);
		
        FieldInfo fieldInfo = new FieldInfo(fieldName); //имя столбца таблицы
		 
        ContentFieldInfo content = new ContentFieldInfo();
		content.add( fieldInfo );
		content.setDocContent( dc );
		
		//для всех строк таблицы проверяется поле
		if (fieldInfo.isTableColumn()) {

			// For a table with no rows the loop does not run and the check fails.
			int size = content.getRowCount();
			
			for (int i = 0; i < size; i++) {
				
				checker.setRow(i);
				
				content.setRow(i);
				
				// The first row holding the value ends the check successfully.
				if( isGood(fieldInfo) ) {
					return;
				}
			}
		}
		
		else {
			
			if (isGood(fieldInfo) ) {
				return;
			}
		}
		
		// Reached only when no row, or the single field, matched.
		comparator.setDocContent(dc);
		String msg = comparator.getText();
						
		throw new ECheckFailed(msg);
	}
	
	private boolean isGood(FieldInfo fieldInfo) throws ECheckFailed {
		
		// Если условие не верно, нет смысла продолжать
		if( !checker.isGood() ) {
			return false;
		}
		
		String	fieldValue = fieldInfo.getStringValue();
		// A field without a value never matches.
		if( fieldValue == null ) return false;
		if( ignoreCase ) return value.equalsIgnoreCase(fieldValue);
		return value.equals(fieldValue);
	}
	
}
