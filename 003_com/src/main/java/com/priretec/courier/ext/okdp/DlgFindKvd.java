/*
 * Concrete directory dialog that uses KvdModel for both tables and KvdElement for masks, with an
 * optional pattern applied to the first mask.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.util.DBMS;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

public class DlgFindKvd extends DlgFind {
	
	private static final long serialVersionUID = -8972770158328693819L;
	
	/**
	 * Still null while the superclass constructor builds the first mask, because subclass fields
	 * are assigned only after super returns.
	 */
	private String pattern;
		
	/**
	 * Окно для отображения дерева иерархии справочника КВД
	 *
	 */
	public DlgFindKvd(Dialog parent, DBMS db, 
			Properties prop, 
			String part) {
		
		super(parent, "Справочник", 
				db, 
				prop, 
				part);
	}
	
	public DlgFindKvd(Frame parent, DBMS db, 
			Properties prop, 
			String part) {
		
		super(parent, "Справочник", db, 
				prop, 
				part);
	}

	public void setPattern(String pattern){
		this.pattern = pattern;
		// Rebuilds the first mask with the new pattern and reloads the result table; the
		// navigation stack and currentSearchMask are left unchanged.
		updateTableFind(createFirstMask(),false);
	}
	
	@Override
	protected ExtTableModel createModel() {

		return new KvdModel();
	}

	@Override
	protected ExtData createSearchMask() {

		return new KvdElement();
	}

	@Override
	protected ExtData createFirstMask() {
		
		KvdElement searchMask = new KvdElement();

		searchMask.setPattern(pattern);
		// The fixed start code is matched in like mode rather than as an exact value.
		searchMask.setCode("_000000");
		searchMask.setLikeCode(true);
		
		return searchMask;
	}

	String translateMaskCode(String mask) {
		
		// Filter input is passed through unchanged.
		return mask;
	}
	
}
