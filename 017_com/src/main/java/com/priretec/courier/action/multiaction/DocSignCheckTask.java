/*
 * Checks the signatures of one or more documents and records each result. run takes the selected
 * documents inside a packed action, or else the single current document, and passes them with one
 * key manager to checkDocList. checkDocList locks the list, checks each document in turn, reports
 * failures per document without stopping, updates progress and unlocks in a finally block. Per
 * document, the legacy sign block is checked first, then each ordinary signature is verified with
 * java.security.Signature over content rendered by its sign format. A signatures-changed message
 * is published afterwards even if checking throws.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.sign.Messages;
import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.DocSignWriter;
import com.priretec.courier.doc.sign.ESignInitFailed;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.ENotValidSign;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocSignsChangedMessage;
import com.priretec.ui.action.IActionAccess;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocSignCheckTask extends CourierCoreTask {
	private IActionAccess acc;
	private DocSignWriter docSignWriter;
	
	/** For a caller that hands its documents to checkDocList itself. */
	public DocSignCheckTask() {
		// With no access object, callers use checkDocList directly and supply their own key
		// manager and list.
		this(null);
	}

	public DocSignCheckTask(IActionAccess acc) {
		super(Messages.getString("CheckSignSMLHandler.FRM_DLG")); //$NON-NLS-1$
		this.acc = acc;
		/* аудит подписи (метод checkSign) */
		this.docSignWriter = new DocSignWriter("Sign.checkSign"); //$NON-NLS-1$
	}
   
	public void run () {
		List docList;
		
		// beginPackedAction here is paired with endPackedAction in the finally block below, so the
		// pair stays balanced even when checking throws.
		if (acc instanceof IMultiDocActionAccess) {
			IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
			macc.beginPackedAction ();
			docList = macc.getSelectedDocs ();
		} else {
			docList = new ArrayList();
			// The single current document is wrapped in a one-element list so both paths share
			// checkDocList.
			docList.add(((IDocActionAccess) acc).getCurrentDoc());
		}
		
		// One key manager serves every document in this run.
		SessionKeyManager keyManager = new SessionKeyManager ();
		
		try {
			checkDocList(keyManager, docList);
		} finally {
			if (acc instanceof IMultiDocActionAccess) {
				((IMultiDocActionAccess) acc).endPackedAction ();
			}
		}
	}
	
	public void checkDocList (SessionKeyManager keyManager, List docList) {
		if (docList == null) return;
		
		DocumentFactory docFact = DocumentFactory.getInstance ();
		
		try {			
			// Lock failures are reported as task errors, and the loop still runs over the whole
			// list.
			fireTaskErrors(docFact.lockingDocumentList (docList));

			indicator.setSize (docList.size ());
			
			int count = 0;
			
			Iterator e = docList.iterator ();
			while (e.hasNext ()) {
				Doc doc = (Doc) e.next ();
								
				try {
					checkDocSigns (doc, keyManager);
				} catch (Exception x) {
					fireTaskError(new DocProcessResult(doc, x));
				} catch (OutOfMemoryError x) {
					/*"Получено исключение OutOfMemoryError. Недостаточно памяти для выполнения действия.*/ 
					fireTaskError(new DocProcessResult(doc, Messages.getString("DocSignCheckTask.OUT_OF_MEMORY"))); //$NON-NLS-1$
				}
				
				/* пометим, что файл обработан */
				count++;
				indicator.setProgress(count);
				// Cancellation is checked only between documents, after progress has been updated.
				indicator.checkCancelled ();
			}
		} finally {
			docFact.unlockingOnlyClosedDocumentList (docList);
		}
		
	}

	/**
	 * isAllLegacySignsValid
	 *
	 * @param signs List
	 * @return boolean
	 */
	private boolean isAllLegacySignsValid (List signs) throws Exception {
		// проверка всех подписей (счетчики)
		boolean result = true;
		Iterator se = signs.iterator ();
		// Stops at the first invalid signature; an empty list yields true.
		while (se.hasNext () && result) {
			ISignInfo sign = (ISignInfo) se.next ();
			if (!sign.isValid ()) {
				result = false;
			}
		}
		return result;
	}

	private void checkDocSigns (Doc doc, SessionKeyManager keyManager) throws Exception {
		
		// A null or unsigned document is reported and skipped, and no change message is published
		// for it.
		if (doc == null || !doc.isSigned ()) {
			// Нет подписи
			fireTaskError(new DocProcessResult(doc, Messages.getString("DocSignCheckTask.NOSIGN"))); //$NON-NLS-1$
			return;
		}

		try {
			// If legacy checking throws, the ordinary signatures are not checked, but the finally
			// block still publishes the message.
			processLegacySigns (SignBlock.getSignBlock (doc), doc);
			processNormalSigns (Sign.getSignList (doc), doc, keyManager);
		} finally { 
			SMLManager.getInstance().publishMessage(new DocSignsChangedMessage(doc));
		}
	}

	private void processLegacySigns (SignBlock sb, Doc doc) throws Exception {
		// обработка подписей со сложной структурой (счетчики)
		
		if (sb == null) return;
		
		try {
			sb.checkSign (doc);
		} finally {
			// The sign block is stored on the document content even when checkSign throws.
			doc.getContent ().getSigns ().setLegacySigns (sb);
		}

		// проверить все підписи
		if (!isAllLegacySignsValid (sb.getSignInfo (doc))) {
			// Подпись неверна
			fireTaskError(new DocProcessResult(doc, Messages.getString("DocSignCheckTask.WRONGSIGN"))); //$NON-NLS-1$
		}
	}

	private void processNormalSigns (List signs, Doc doc, SessionKeyManager keyManager) throws Exception {
		// обработка "обычных" подписей
		
		byte[] docContent = null;
		SignFormat currentSignFormat = null;
		
		Iterator it = signs.iterator ();
		while (it.hasNext ()) {
			Sign sign = (Sign) it.next ();

			PublicKey publicKey = keyManager.getPublicKey (sign.getSignKey ());
			
			// Rendered content is cached only for the last format seen. For formats A, A, B, A the
			// content is built three times: A, then B, then A again.
			if (currentSignFormat == null || !currentSignFormat.equals (sign.getSignFormat ()))
			{
				currentSignFormat = sign.getSignFormat ();
				docContent = null;
			}
			
			try {
				if (docContent == null) {
					docContent = currentSignFormat.getDocContent (doc);
				}
				
				checkSign(doc, docContent, sign, publicKey);
			} catch (Exception x) {
				fireTaskError(new DocProcessResult(doc, x.getMessage ()));
			}
		}
		
		// An empty list leaves the document's stored signatures unchanged.
		if (!signs.isEmpty ()) {
			doc.getContent ().getSigns ().setSigns (signs);
		}
	}
	
	private void checkSign(Doc doc, byte[] docContent, Sign sign, PublicKey publicKey) throws Exception {
		boolean res = false;
		// The finally block always sets the checked flag, saves the signature and writes history;
		// if verify throws, res stays false.
		try {
			docSignWriter.logSignData(sign.getSignFormat(), docContent, sign.getData());
			res = verify (docContent, sign.getSignAlgorithm (), sign.getData (), publicKey);
		} finally {
			sign.setChecked (res);
			
			sign.save (doc);
			saveHistoryResult (res, doc, sign);
		}
		
		// This is thrown only after the result has been saved, so the caller's catch just reports
		// it.
		if (!res) {
			/*"Подпись не соответствует подписанному документу. "*/
			String msg = Messages.getString("DocSignCheckTask.WRONG_SIGN_KEY", //$NON-NLS-1$
					new String[] {sign.getSignKey ().toString ()});
			throw new ENotValidSign (msg);
		}
	}
	
	private static void saveHistoryResult (boolean res, Doc doc, Sign sign) throws SQLException {
		/* Да */
		String result;
		if (res) {
			result = Messages.getString("DocSignCheckTask.YES"); //$NON-NLS-1$
		} else {
			/* Hет */
			result = Messages.getString("DocSignCheckTask.NO"); //$NON-NLS-1$
		}
		// Each checked signature adds one history record with its key name and a yes or no text.
		EventsHistory.addDocHistoryRecord (doc, EventType.CHECKDOCSIGN, sign.getSignKey ().getName (), result);
	}
	
	private boolean verify (byte[] content, SignAlgorithm signAlgorithm, byte[] signData, PublicKey publicKey) throws Exception {
		Signature engine = signAlgorithm.getSignature ();
		
		try {
			engine.initVerify (publicKey);
		} catch (InvalidKeyException x) {
			// Only key rejection is wrapped; other verification exceptions propagate unchanged.
			throw new ESignInitFailed (x);
		}
		
		engine.update (content);
		
		boolean result = engine.verify (signData);
		
		return result;
	}
}
