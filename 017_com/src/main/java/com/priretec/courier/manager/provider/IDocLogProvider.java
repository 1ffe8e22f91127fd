/*
 * Contract for recording a document's new state, from a change fact, from a document with a state
 * id and message, from a document with a message, or from a document alone.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.results.DocChangeFact;

public interface IDocLogProvider {
	
	void registerNewState(DocChangeFact fact) throws Exception;
	
	void registerNewState(Doc doc, int stateID, String message) throws Exception;

	void registerNewState(Doc doc, String message) throws Exception;
	
	void registerNewState(Doc doc) throws Exception;

}
