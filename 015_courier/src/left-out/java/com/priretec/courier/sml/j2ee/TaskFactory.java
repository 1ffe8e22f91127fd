package com.priretec.courier.sml.j2ee;

import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.sml.j2ee.jms.DocChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocContentChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocLinksChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocSignsChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocStateChangedMessage;

import java.util.Date;
import java.util.TimerTask;

/**
 * Фабрика для создания задач по обновлению документов.
 */
public class TaskFactory {
	/**
	 * Возвращает задачу по обновлению информации о документе в зависимости от сообщения
	 * @param docMsg DocChangedMessage
	 * @param doc Doc
	 * @return TimerTask
	 */
	public static TimerTask createDocUpdateTask(final DocChangedMessage docMsg, Doc doc) {
		// Returns null for any other message type, such as DocDeletedMessage, so callers must
		// check the result.
		AbstractDocUpdateTask result = null;
		if (docMsg instanceof DocStateChangedMessage) {
			result = new DocStateUpdateTask(doc, ((DocStateChangedMessage)docMsg).isDocumentLocked());
		} else if (docMsg instanceof DocContentChangedMessage ||
				docMsg instanceof DocLinksChangedMessage ||
				docMsg instanceof DocSignsChangedMessage) {
			result = new DocContentUpdateTask(doc);
		}
		return result;
	}

	/**
	 * Абстрактная задача по обновлению документа
	 * @see Doc
	 */
	private static abstract class AbstractDocUpdateTask extends TimerTask {
		protected final Doc doc;
		protected AbstractDocUpdateTask(Doc doc) {
			this.doc = doc;
		}
	}

	/**
	 * Задача, обновляющие содержимое документа
	 */
	private static class DocContentUpdateTask extends AbstractDocUpdateTask {
		DocContentUpdateTask(Doc doc) {
			super(doc);
		}
		public void run() {
			try {
				// The date is taken before the refresh so the content is dropped only when the
				// document had none yet or the refresh brought a newer modification date.
				Date lastModifyDate = doc.getLastModifyDate();
				DocumentFactory.getInstance().refreshDocInfo(doc);
				if (lastModifyDate == null || lastModifyDate.before(doc.getLastModifyDate())) {
					doc.resetContent();
				}
				// Listeners are notified only while the document is shown.
				if(FrameManager.getInstance().isShowDoc(doc)){
					DocumentFactory.getInstance().fireDocChanged(new DocChangeEvent(doc, false));
				}
			} catch (Exception ignore) {}
		}
	}

	/**
	 * Задача, обновляющая статус документа
	 */
	private static class DocStateUpdateTask extends AbstractDocUpdateTask {
		private boolean docLocked;
		DocStateUpdateTask(Doc doc, boolean docLocked) {
			super(doc);
			this.docLocked = docLocked;
		}
		public void run() {
			try {
				DocumentFactory.getInstance().refreshDocInfo(doc);
				// The change event is fired whether or not the document is shown. Only the local
				// lock flag depends on visibility.
				DocChangeEvent evt = new DocChangeEvent(doc, 2, docLocked, false);
				DocumentFactory.getInstance().fireDocChanged(evt);
				if (FrameManager.getInstance().isShowDoc(doc)) {
					doc.setLocked(docLocked, false);
				}
			} catch (Exception ignore) {}
		}
	}
}
