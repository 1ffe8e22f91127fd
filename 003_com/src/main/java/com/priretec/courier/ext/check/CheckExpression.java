/*
 * Checks document rows against groups of regular-expression masks and reports every row that no
 * applicable group accepts. Each Group holds key masks, which decide whether the group applies to
 * a row, and value masks, which that row must then satisfy. The masks, the info fields used in
 * messages and the CheckConditions gates are all moved to the same document and row before
 * matching. checkDoc scans as many rows as the longest group, adds one message per failed row and
 * throws once with all of them.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверка значения.
 */

public class CheckExpression extends AbstractCheckProc {

	/**
	 * Read in this order: Group.addAll passes the first attribute as the field name and the second
	 * as the second FieldInfo argument.
	 */
	private String[] attrs = new String[] {"name", "mask"}; 
	
	private List<Group> groupsList 	= new ArrayList<Group>(); 
	private ContentFieldInfo infoFields = new ContentFieldInfo();
	private Message msg;
	private CheckConditions checker = new CheckConditions();
	
	public CheckExpression() {
		super("Проверка соответствий выражений");
	}
	
	/** Обрабатывает параметры.
	 */
	public void init( Element xnode ) {
		
		super.init( xnode );
		
		// getElementsByTagName searches all descendants, so group elements at any depth are
		// collected, in document order.
		NodeList xlist = 
			xnode.getElementsByTagName("group");

		int len = xlist.getLength();
		
		for (int i = 0; i < len; i++){
			groupsList.add( new Group((Element)xlist.item( i ) ) );
		}

		// Info elements nested inside groups are collected here too, since the search covers all
		// descendants.
		NodeList xinfoFields =  xnode.getElementsByTagName("info");
		infoFields.addAll(xinfoFields, attrs);
		msg = new Message( infoFields );
		checker.init(xnode);
		
	}

	/** Выполняет проверку операции.
	 * @param dc - документ.
	 * @throws ECheckFailed
	 */
	public void checkDoc( DocContent	dc )
			throws ECheckFailed {

		// Fields persist between calls, so messages left from the previous document are cleared
		// first.
		msg.clear();

		infoFields.setDocContent( dc );
		checker.setDocContent(dc);


		// Starts at one so a document without table rows is still checked once, at row 0; groups
		// with 3 and 5 rows give 5 passes.
		int countRows = 1;
		for (Group group: groupsList) {
			
			group.setDocContent(dc); 
	        
			int groupRows = group.getCountRows();
	        if (groupRows > countRows) {
	        	countRows = groupRows;
	        }	
		}

		for (int row = 0; row < countRows; row++) {
			
			// Stays true when no group's keys match, so such a row passes.
			boolean match = true;
			
			infoFields.setRow(row);
			checker.setRow(row);
			
			// Rows where the check-level condition does not hold are skipped without a message.
			if( !checker.isGood() ) continue;  

			for (Group group: groupsList) {

				group.setRow(row);
				// A group whose own condition fails for this row takes no part in the decision.
				if( group.isIgnore() ) continue;   

				group.match();
				if (!group.isMatchKey()) {
					continue;
				}
				
				// The first applicable group whose fields all match ends the search with success;
				// if none does, any applicable group leaves match false.
				match = group.isMatchField();
				if (match) {
					break;
				}
			}
			
			if (!match) {
				msg.fail(errorDesc);
			}	
		}

		if (msg.getMessage().length() > 0){
			throw new ECheckFailed (msg.getMessage().toString());
		}
	}
	
	/**
	 * группа, включающая ключи сравнения и сами сравниваемые поля
	 */
	class Group {
		
		/**
		 * Key masks select the rows this group applies to; value masks state what it requires of
		 * those rows.
		 */
		private ContentFieldInfo keyFields = new ContentFieldInfo();
		private ContentFieldInfo valueFields = new ContentFieldInfo();
		private boolean matchKey;
		private boolean matchField; 
		private boolean incorrectly;
		private CheckConditions checker = new CheckConditions();
		
		Group(Element node) {
			addAll(keyFields, node.getElementsByTagName("keyfield"), attrs);
			addAll(valueFields, node.getElementsByTagName("field"), attrs);
			incorrectly = false;
			checker.init(node);
		}
		
		
		/**
		 * совпадают ли значения ключей и полей
		 */
		void match() {
			
			if (incorrectly) return;
			
			FieldInfo info = null;
			// Both flags are reset on each call; each loop stops at the first failing mask, and an
			// empty key list leaves matchKey true, so the group then applies to every row.
			matchField = true;
			
			matchKey = true;
			for (int i = 0; matchKey && i < keyFields.size(); i++) { 
				info = keyFields.getField(i);
				// getFieldDict supplies the regular expression, and Pattern.matches requires the
				// whole value to match it, not just a part.
				matchKey = Pattern.matches(info.getFieldDict(), info.getStringValue());
			}
			
			for (int i = 0; matchField && i < valueFields.size(); i++) {
				info = valueFields.getField(i);
				
				String mask = info.getFieldDict(); 
				String value = info.getStringValue(); 
			
				matchField = Pattern.matches(mask, value);
			}
		}
		

		ContentFieldInfo getKeyFields() {
			return keyFields;
		}

		
		ContentFieldInfo getValueFields() {
			return valueFields;
		}

		
		/**
		 * совпадают ли заданные ключи
		 */
		boolean isMatchKey() {
			return matchKey;
		}

		
		/**
		 * совпадают ли поля
		 */
		boolean isMatchField() {
			return matchField;
		}

		/**
		 * Проверяет, не нужно ли игнорировать группу.
		 * @return *true*=группа игнорируется, *false*=проверка выполняется
		 */
		boolean isIgnore() throws ECheckFailed {
			return !checker.isGood();
		}
		
		
		/**
		 * The gate and both field sets are moved together so key and value masks read the same
		 * row.
		 */
		void setRow(int row) {
			checker.setRow(row);
			getKeyFields().setRow(row);
			getValueFields().setRow(row);
		}
		
		
		void setDocContent(DocContent dc) {
			checker.setDocContent(dc);
			getKeyFields().setDocContent(dc);
			getValueFields().setDocContent(dc);
		}
		
		
		int getCountRows() {
			
			int maxKey = getKeyFields().getRowCount();
			int maxVal = getValueFields().getRowCount();
			
			// The larger row count of the two sets, e.g. 2 key rows and 4 value rows give 4.
			return maxKey >= maxVal ? maxKey : maxVal; 
		}

		
		private void addAll(ContentFieldInfo content, NodeList xList, String[] attrs) {

			int count = xList.getLength();
			for (int i = 0; i < count; i++) {
				Element xNode = (Element)xList.item(i);

				String nameA = xNode.getAttribute(attrs[0]);
				String nameB = xNode.getAttribute(attrs[1]);
				
				FieldInfo info = new FieldInfo(nameA, nameB, -1);
				content.add(info);
			}
		}
	}
}
