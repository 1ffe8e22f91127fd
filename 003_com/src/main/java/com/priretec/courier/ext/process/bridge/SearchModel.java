/*
 * Holds the search year and caches the documents for it: PLANCONTEST documents whose Year field
 * equals the year, excluding the Trash folder type. setYear clears the cache when the year
 * changes, and loadDocuments fills it.
 */
package com.priretec.courier.ext.process.bridge;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.ext.grouping.FieldValueSelectCondition;
import com.priretec.courier.ext.grouping.IgnoreFolderTypeSelectCondition;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchModel {
	
	private int					year;
	
	private List<Doc>			docList;
	
	public SearchModel () {
		createYear ();
	}

	private void createYear () {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date ());
		year = now.get(Calendar.YEAR);
		
		int month = now.get(Calendar.MONTH);
		
		// Calendar.MONTH is zero-based, so 11 is December. In December of year N the default
		// becomes N+1.
		if (month >= 11) {
			// ДЕКАБРЬ или больше
			year = year + 1;
		}
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		// Setting the same year keeps the cached list. A different year sets it to null, which
		// makes DocListView load it again.
		if (this.year != year) {
			this.year = year;
			docList = null;
		}
	}

	public List<Doc> getDocList() {
		return docList;
	}
	
	public void loadDocuments () throws Exception {
		DefaultSelectCriteria selectCriteria = new DefaultSelectCriteria ();
		
		IDocSelectCondition condition = new DocTypeSelectCondition(DocType
				.getType("PLANCONTEST"));
		selectCriteria.addSelectCondition(condition);
		
		List<FolderType> list = new ArrayList<FolderType> ();
		list.add(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Trash"));
		condition = new IgnoreFolderTypeSelectCondition (list);
		selectCriteria.addSelectCondition(condition);
		
		// The year is compared as text.
		condition = new FieldValueSelectCondition ("Year",
				"" + getYear(), 0);
		selectCriteria.addSelectCondition(condition);
		
		// The cache is replaced only when the query returns. If it throws, the previous value
		// stays.
		docList = selectCriteria.getDocList();
	}
}
