/*
 * Describes one field of a data set: its column name, display label and flags for key, visibility,
 * editability and like search. The getters carry JAXB attribute names so the description is read
 * from and written to the XML configuration.
 */
package com.priretec.qref;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Описание поля набора данных 
 */

public class FieldDesc {
	
    private String name;
    private String label;
    private boolean key;
    /**
     * New descriptions are shown and editable by default; key and likeSearch default to false.
     */
    private boolean view=true;
    private boolean editable=true;
    /**
     * When true, DictionaryTable wraps string search values without '%' in '%' on both sides.
     */
    private boolean likeSearch;
    
    /**
     * No-argument constructor lets JAXB and bean tools create an instance and then fill it through
     * setters.
     */
    public FieldDesc() {
    }
    
    public FieldDesc(String name, String label) {
        this.name=name;
        this.label=label;
    }

    public FieldDesc(String name, String label, boolean key, boolean view, boolean editable, boolean likeSearch) {
        this.name=name;
        this.label=label;
        this.key=key;
        this.view=view;
        this.editable=editable;
        this.likeSearch=likeSearch;
    }

    public String toString() {
        return new StringBuilder()
        	.append("name=").append(name) //$NON-NLS-1$
        	.append(" label=").append(label) //$NON-NLS-1$
        	.append(" iskey=").append(key) //$NON-NLS-1$
        	.append(" isview=").append(view) //$NON-NLS-1$
        	.append(" editable=").append(editable) //$NON-NLS-1$
        	.append(" likeSearch=").append(likeSearch) //$NON-NLS-1$
        	.toString();
    }

    /**
     * Copies all six values into a new instance through the full constructor instead of
     * Object.clone.
     */
    public Object clone() {
        return new FieldDesc(name, label, key, view, editable, likeSearch);
    }
    
    @XmlAttribute(name="iskey")
    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    @XmlAttribute(name="isview")
    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
    
    @XmlAttribute(name="name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(name="label")
    public String getLabel() {
        // An empty or null label falls back to the name and is stored, e.g. name "CODE" with label
        // "" returns "CODE" and keeps it, so a later setName no longer changes the label.
        if(label==null || label.length()==0) label=name;
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

    @XmlAttribute(name="editable")
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @XmlAttribute(name="likeSearch")
	public boolean isLikeSearch() {
		return likeSearch;
	}

	public void setLikeSearch(boolean likeSearch) {
		this.likeSearch = likeSearch;
	}
    
}
