/*
 * Copies the attached files of the source document onto the destination document, and does nothing
 * when both contents own the same document.
 */
package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.EngineDoc;

import ru.priretec.clf.Importance;

// импорт присоединенных файлов

class Attaches extends Filler {
	
	public void fill() throws Exception {
		if (getDestDoc().getOwnedDoc().equals(getSrcDoc().getOwnedDoc()))
			return;
		if (logger.isLoggable(Importance.FINE))
			logger.fine("Fill " + this);
		EngineDoc enginenew = new EngineDoc(getDestDoc().getOwnedDoc());
		enginenew.copyAttaches(getSrcDoc().getOwnedDoc());
	}
	
	public String toString() {
		return "copy attaches";
	}

	
}
