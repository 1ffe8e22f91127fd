/*
 * Requires two named fields to be either both filled or both empty, and fails with the message
 * belonging to whichever field is filled alone. Both fields share one ContentFieldInfo bound to
 * the document, and isPresentDataInTable moves that shared row cursor while scanning a table
 * column. Each checkDoc first validates the four attributes read in init and reports every missing
 * one at once.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * Проверка, на то, что если в одном поле есть данные в в другом, то и в нем должны быть данные.
 */
public class CheckIfPresentInOneThenHaveTwo extends AbstractCheckProc {

	private static final String FIRST = "first";
	private static final String SECOND = "second";
	private static final String FIRST_MESSAGE = "firstMessage";
	private static final String SECOND_MESSAGE = "secondMessage";
	
    private String firstName;
    private String secondName;
    private String firstMessage;
    private String secondMessage; 
	
	
	public CheckIfPresentInOneThenHaveTwo() {
		super("Если данные есть ва одном месте, должны быть данные и в другом месте.");
	}

	/** Обрабатывает параметры.
	 */
	@Override
	public void init( Element xnode ) {
		
		super.init( xnode );
		
        firstName = xnode.getAttribute(FIRST);
        secondName = xnode.getAttribute(SECOND);
        
        firstMessage = xnode.getAttribute(FIRST_MESSAGE);
        secondMessage = xnode.getAttribute(SECOND_MESSAGE);
	}


	/** Выполняет проверку операции.
	 * @param	dc DocContent	- документ.
	 * 
	 * @exception ECheckFailed
	 */
	@Override
	public void checkDoc( DocContent dc ) throws ECheckFailed{

		// Done per document rather than in init, so missing attributes show up as a failed check.
		validateParameters();
		
	    FieldInfo first = new FieldInfo(firstName); 
		FieldInfo second = new FieldInfo(secondName); 
		
		ContentFieldInfo content = new ContentFieldInfo();
		content.add(first);
		content.add(second);
		
		content.setDocContent( dc );
		
		boolean presentFirst = isPresentData(content, first);	
		boolean presentSecond = isPresentData(content, second);
		
		// Если хотя бы по одному столбцу есть данные, проверяем другой на наличие данных
		if (presentFirst != presentSecond) {
			// E.g. first filled and second empty gives firstMessage; both filled or both empty
			// passes.
			String msg = presentFirst ? firstMessage : secondMessage;
			throw new ECheckFailed( msg );
		}
	}

	
	private boolean isPresentData(ContentFieldInfo content, FieldInfo field) throws ECheckFailed {
		return field.isTableColumn() ? isPresentDataInTable(field, content) : isPresentDataInField(field);
	}

	
	private boolean isPresentDataInTable(FieldInfo field, ContentFieldInfo content) {
		
	   	// A table column counts as filled as soon as any one row is filled; a table with no rows
	   	// counts as empty.
	   	for (int i = 0; i < field.getRowCount(); i++) {
    		
	   		// The row is set on the shared container, which is what moves the field to that row.
	   		content.setRow( i );
	    	
	    	if (isPresentDataInField(field)) {
	    		return true;
	    	}	
	    }
		
		return false;
	}
	
	private boolean isPresentDataInField(FieldInfo field) {

		String value = field.getStringValue(); 
		
		// Null, empty or blank text counts as no data.
		if( isEmpty( value ) ) {
			return false;
		}	
		
		else if (field.getValue() instanceof Number) {
			// compareTo ignores scale, so "0" and "0.00" both count as empty, while "0.01" counts
			// as data.
			BigDecimal number = new BigDecimal(value);
			BigDecimal zero = new BigDecimal(0);
			if (number.compareTo(zero) == 0) return false;
		}  
		
		return true;
	}
	
	private void validateParameters() throws ECheckFailed {
		
		// Collects every missing attribute so that a single failure lists them all, one per line.
		StringBuffer msg = new StringBuffer();
		
		if (isEmpty(firstName)) {
			msg.append("Не указано название первого поля. Атрибут ").append(FIRST);
		}
		
		if (isEmpty(secondName)) {
			appendSeparator(msg);
			msg.append("Не указано название второго поля. Атрибут ").append(SECOND);
		}
		
		if (isEmpty(firstMessage)) {
			appendSeparator(msg);
			msg.append("Не указано сообщение об ошибке в случае заполнения первого поля ")
			   .append("и не заполения второго. Атрибут ").append(FIRST_MESSAGE);
		}
		
		if (isEmpty(secondMessage)) {
			appendSeparator(msg);	
			msg.append("Не указано сообщение об ошибке в случае заполнения второго поля ")
			   .append("и не заполения первого. Атрибут ").append(SECOND_MESSAGE);
		}
		
		fail(msg);	
	}

	private void appendSeparator(StringBuffer msg) {
		if (msg.length() > 0) {
			msg.append('\n');
		}
	}
	
	/**
	 * Whitespace-only strings such as "  " also count as empty.
	 */
	private boolean isEmpty(String value) {
		return (value == null || value.trim().length() == 0);
	}

	/**
	 * Throws only when at least one problem was recorded.
	 */
	private void fail(StringBuffer msg) throws ECheckFailed {
		if( msg.length() > 0 ) {
			throw new ECheckFailed( msg.toString() );
		}
	}

}
