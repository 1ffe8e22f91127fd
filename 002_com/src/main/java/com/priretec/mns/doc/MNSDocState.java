package com.priretec.mns.doc;

import com.priretec.courier.doc.DocState;

import java.sql.SQLException;

/**
 * Состояния документов обмена с налоговым органом (таблица State).
 */
public class MNSDocState {

	private MNSDocState() {
	}

	public static DocState fromId(int id) throws SQLException {
		return DocState.getDocStateByID(id);
	}
}
