/*
 * Binds the hierarchy lookup to the OKDP dictionary, with a DlgFindOkdp dialog and OkdpElement for
 * depth type names.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.courier.ext.okdp.DlgFindOkdp;
import com.priretec.courier.ext.okdp.OkdpElement;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

public class SelectOKDP extends SelectHierarhy {

	public SelectOKDP() {
		super("Заполнение из справочника ОКДП");
	}

	protected DlgFind createDialog(Component owner, DBMS db) {
    	// A Frame owner uses the Frame constructor and any other owner is cast to Dialog. The
    	// state key ends in ".FindOKDP".
    	return (owner instanceof Frame
        ?
    	new DlgFindOkdp((Frame)owner, db, state, stateName + ".FindOKDP")
    	:
    	new DlgFindOkdp((Dialog)owner, db, state, stateName + ".FindOKDP"));
	}

	protected int getWebDepthByType(String type) {
		return (new OkdpElement()).getType(type);
	}
}
