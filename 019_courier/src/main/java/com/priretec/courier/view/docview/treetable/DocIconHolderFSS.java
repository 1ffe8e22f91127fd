/*
 * Maps numeric document state codes to status icons, filling the map once at construction and
 * returning it through getIcons; codes 5000 and 5001 share one icon, 5002 gets another.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.ui.UITools;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class DocIconHolderFSS implements IDocIconHolder{

	public DocIconHolderFSS(){
	    docsState.put(5000, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
	    docsState.put(5001, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png"));
	    docsState.put(5002, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png"));	   
	}
	/**
	 * Field initializers run before the constructor body, so this map already exists when the puts
	 * run; getIcons returns this same mutable map.
	 */
	public Map<Integer, Icon> docsState = new HashMap<Integer, Icon>();
	public Map<Integer, Icon> getIcons() {	
		return docsState;
	}
	

}
