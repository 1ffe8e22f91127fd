/*
 * Binds the hierarchy lookup to the activity-kinds dictionary, with a DlgFindKvd dialog and
 * KvdElement for depth type names.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.okdp.DlgFind;
import com.priretec.courier.ext.okdp.DlgFindKvd;
import com.priretec.courier.ext.okdp.KvdElement;
import com.priretec.util.DBMS;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * Класс для поиска по справочнику "Виды деятельности" (см. SelectHierarhy).
 */
public class SelectKVD extends SelectHierarhy {

	public SelectKVD() {
		super("Заполнение из справочника видов деятельности");
	}

	protected DlgFind createDialog(Component owner, DBMS db) {
    	// A Frame owner uses the Frame constructor and any other owner is cast to Dialog. The
    	// dialog state is kept under stateName plus ".FindKVD".
    	return (owner instanceof Frame
        ?
    	new DlgFindKvd((Frame)owner, db, state, stateName + ".FindKVD")
    	:
    	new DlgFindKvd((Dialog)owner, db, state, stateName + ".FindKVD"));
	}

	protected int getWebDepthByType(String type) {
		return (new KvdElement()).getType(type);
	}
}
