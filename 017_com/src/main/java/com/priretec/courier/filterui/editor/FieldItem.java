/*
 * Wraps a field's IDocInfo with the DocType it belongs to, where a null type marks an attribute
 * rather than a field of a document type. The label from getDocType and the description drive
 * toString, equals and ordering, and showDocType only switches the label between the type name and
 * a generic field label.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.IDocInfo;

public class FieldItem
				implements Comparable, Cloneable {

	private DocType docType = null;
	private IDocInfo     fieldInfo;
	private boolean		 showType = true;

	public FieldItem( DocType dt, IDocInfo fi ) {
		docType = dt;
		fieldInfo = fi;
	}

	public String getName() {
        return fieldInfo.getName().trim();
    }

	public String getDesc() {
	    String s = fieldInfo.getDesc();
	    // Falls back to the name when the description is missing or empty.
	    if( s == null || s.equals("") ) s = getName();
        return s.trim();
    }
	public String getDocType() {
		if( docType == null ) return "Атрибут";
		if( showType ) return docType.getName();
		return "Поле";
	}
	public void showDocType(boolean b) { showType = b; }
	public DocFieldType getType() { return fieldInfo.getType(); }
    public IDocInfo getDocInfo() { return fieldInfo; }

	public boolean isMethod() { return docType != null; }

	public String toString() {
		return getDocType() + " : " + getDesc();
	}

	/**
	 * The copy always starts with the type shown, whatever this item's showType is.
	 */
	public Object clone() {
		return new FieldItem( docType, fieldInfo );
	}

	public boolean equals( Object o ) {
		if( o instanceof FieldItem ) {
			FieldItem fi = (FieldItem)o;
			boolean b1 = getDocType().equals( fi.getDocType() );
			boolean b2 = getDesc().equals( fi.getDesc() );
			// When the showType flags differ, the label check is dropped and only descriptions
			// decide.
			if( showType != fi.showType ) b1 = true;
			return b1 && b2;
		}
		return false;
	}

	public int compareTo( Object o ) {
		int res = -1;
		if( o instanceof FieldItem ) {
			FieldItem fi = (FieldItem)o;
			res = compareDoc( fi );
			if( res == 0 ) {
				res = getDocType().compareTo( fi.getDocType() );
				if( res == 0 ) res = getDesc().compareTo( fi.getDesc() );
		    }
	    }
	    return res;
	}

	private int compareDoc( FieldItem fi ) {
        // Attributes sort before document-type fields, so an attribute compared with any typed
        // item gives -1; equal kinds fall through to label, then description.
        if( docType == null ) {
            if( fi.docType == null ) return 0;
			return -1;
        }
        if( fi.docType == null ) return 1;
        return 0;
	}

}//class FieldItem
