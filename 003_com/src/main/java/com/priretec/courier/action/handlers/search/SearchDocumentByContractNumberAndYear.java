/*
 * Asks the user for a contract number and year, then looks for a document of the set type whose
 * number and year fields match, ignoring folder types. Dots are stripped from the number first, so
 * "12.34" is searched as "1234". A match is stored as the document. Otherwise the search runs
 * again without the year, and a match on the number alone returns true with no document, which
 * lets findOrCreate create one and fill it with the entered number and year.
 */
package com.priretec.courier.action.handlers.search;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.grouping.FieldValueSelectCondition;
import com.priretec.courier.ext.grouping.IgnoreFolderTypeSelectCondition;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.util.StringTools;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Поиск документов по номеру контракта и году.
 */
class SearchDocumentByContractNumberAndYear extends AbstractSearch {

    /**
     * Код поля, содержащего номер контракта.
     */
	private static final String FIELD_CODE = "ReestNumCon";
	/**
	 * Код поля, содержащего год.
	 */
	private static final String FIELD_YEAR = "Year";   
	/**
	 * Год документа.
	 */
	private String year;
	/**
	 * Номер документа.
	 */
	private String number;
	
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.AbstractSearch#fill()
	 */
	@Override
	protected void fill() throws Exception {
	    // number is the dot-stripped value kept by find, so fill only makes sense after a find
	    // that was confirmed in the dialog.
	    getDocument().getContent().getField(FIELD_CODE).setValue(number);
	    getDocument().getContent().getField(FIELD_YEAR).setValue(""+year);
	}

	/*
     * (non-Javadoc)
     * 
     * @see com.priretec.courier.action.handlers.search.ISearch#find()
     */
	@Override
	public boolean find() {
		DlgSearchContractNumber.Result result = DlgSearchContractNumber.show(getActionAccess(),	getTitle());
		if(!result.isOk())return false;
		
		year = result.getYear();
		number = result.getNumber();
		
		// Удаляем точки из номера.
		number = translateNumber(number);
	
		try{
			DefaultSelectCriteria criteria = createSelectCriteria(getDocType());
			// The year condition is added only here, so checkContract builds the same base
			// criteria without it.
			criteria.addSelectCondition(new FieldValueSelectCondition(FIELD_YEAR, "" + year, 0));
			
			DocIterator docIterator = criteria.getDocIDIterator();
			// When several documents match, only the first one from the iterator is taken.
			if(docIterator.size()>0){
				setDocument(docIterator.next());
				return true;
			}
			
			// Reached when nothing matches for that year; true with no document set makes
			// findOrCreate create one.
			return checkContract();
		}catch(Exception exc){
			exc.printStackTrace();
			// Any failure during selection is shown in an error box and counted as not found.
			JOptionPane.showMessageDialog(getActionAccess().getParentComponent(), exc.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Выполняет проверку номера контракта при отсутствии искомого документа.
	 * @return <true>, если контракт найден; <false> - в других случаях.
	 * @throws Exception
	 */
	private boolean checkContract() throws Exception {
		DocType type = getDocType();
		DefaultSelectCriteria criteria = createSelectCriteria(type);
		int find = criteria.getDocCount();
		if (find == 0){
			showMessage(type, "Не найден документ \"{0}\" с номером {1}.");
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Выводит сообщение на экран.
	 * @param type вид искомого документа.
	 * @param pattern шаблон для форматирования.
	 */
	protected void showMessage(DocType type, String pattern) {
		MessageFormat format = new MessageFormat(pattern);
		// The arguments are fixed as {0} type, {1} number, {2} year; a pattern may use any subset
		// of them.
		String message = format.format(new Object[] { type, number, year});
		JOptionPane.showMessageDialog(getActionAccess().getParentComponent(), message);
	}

	private DefaultSelectCriteria createSelectCriteria(DocType docType) {
		DefaultSelectCriteria criteria = new DefaultSelectCriteria();
		criteria.addSelectCondition(new DocTypeSelectCondition(docType));
		criteria.addSelectCondition(new IgnoreFolderTypeSelectCondition());
		// Reads the number field at call time, so find must strip the dots before building
		// criteria.
		criteria.addSelectCondition(new FieldValueSelectCondition(FIELD_CODE, number, 0));
		return criteria;		
	}

	private String translateNumber(String numberToTranslate) {
		return StringTools.replace(numberToTranslate, ".", "");
	}
}
