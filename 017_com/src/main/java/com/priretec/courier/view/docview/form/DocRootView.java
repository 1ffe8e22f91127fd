package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.ui.IStateable;

/**
 * Form for a whole document of one type. Its content is created in initRootPane.
 */
public class DocRootView extends DocContentView  implements IStateable{

	// Type of document
	protected DocType type;
	// Container for new source data
	private DocContent content;
	
	public DocRootView( DocType t){
		super();
        type = t;
	}

	/**
	 * setDocViewed and setDocContent both use content, so this must run before either.
	 */
	protected void initRootPane(){
	    content =  new DocEditContent( type); 
	    addToDocFieldContent( content.getFields());
	    addToDocTableContent( content );
	}
	public DocType getType(){ return type; }
	public DocContent getDocContent(){ return content; }
	/**
	 * Установить содержимое документа
	 * который отображатеся на форме
	 * @param doc Doc
	 */
	public void setDocViewed(Doc doc){
		content.setOwnedDoc(doc);
	}
	/**
	 * Установить содержимое документа
	 * @param dc содержимое документа
	 */
	public void setDocContent(DocContent dc){
		// Copies fields, then virtual fields, then tables from dc into this form's own content,
		// guided by this form's type; dc itself is not kept.
		DocFieldContent fields = content.getFields();
		// заполнение полей
		fields.assignByInfo(type.getFieldsInfo(), dc.getFields());
		// заполнение виртуальных полей
		fields.assignByInfo(type.getVFieldsInfo(), dc.getFields());

		content.getTables().assignByInfo(type.getTablesInfo(), dc.getTables());
	}
}
