package com.priretec.ui.xmlmenu.main;

/**
 * Класс описания значений свойств меню - пути к иконкам
 */
public class XMLMenuDefaultValues {
	private String iconDir;
	private String smallIconDir;
	private String largeIconDir;
	
	/**
	 * Starting values; the setters below can only replace them with non-empty text.
	 */
	XMLMenuDefaultValues( String iconDir, String smallIconDir, String largeIconDir ) {
		this.iconDir = iconDir;
        this.smallIconDir = smallIconDir;
        this.largeIconDir = largeIconDir;
	}
	
    public String getIconDir() {
        return iconDir;
    }
	
    public void setIconDir( String iconDir ) {
		// Null or empty input is ignored, so a MenuDef without this attribute keeps the current
		// value. Length is checked after trim, so "  " is ignored as well.
		if ( iconDir == null || iconDir.trim().length() == 0 ) return;
        this.iconDir = iconDir.trim();
    }
	
    public String getSmallIconDir() {
        return smallIconDir;
    }
	
    public void setSmallIconDir( String smallIconDir ) {
		if ( smallIconDir == null || smallIconDir.trim().length() == 0 ) return;
        this.smallIconDir = smallIconDir.trim();
    }

    public String getLargeIconDir() {
        return largeIconDir;
    }
	
    public void setLargeIconDir( String largeIconDir ) {
		if ( largeIconDir == null || largeIconDir.trim().length() == 0 ) return;
        this.largeIconDir = largeIconDir.trim();
    }
}
