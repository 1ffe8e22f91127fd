/*
 * Signs each document of a collection with one key, and skips documents that are sealed, that the
 * current user need not sign with this key, that have no external destination, or whose first
 * destination's exchange agreement asks for another signature algorithm. execute builds one
 * DocSigner over the key, with this object as its password callback, feeds every document to
 * processDoc, and always disposes the signer. A failure while checking or signing one document is
 * caught in processDoc: it is logged, recorded as a failed history event, and passed to the
 * optional process listener and to the result handler. A static cache, shared by all instances,
 * keeps each need-to-sign answer per document type, user and key.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.DocSigner;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Подпись документов.
 *
 */
public class SignDocsCommand extends AbstractCommand implements IPasswordRecovery {
	/**
	 * Keyed by the concatenated type system name, user name and public key reference, as built in
	 * isDocNeedSign; nothing in this class removes entries, so an answer stays for the life of the
	 * class.
	 */
	private static final Map<String,Boolean> needSignCache = new HashMap<>();
	
	private SignKey key;
	private Collection<Doc> docs;
    /**
     * Both passwords stay the dummy value until setKeyPass or setCntPass is called; getPassword
     * hands them to the signer.
     */
    private char keyPass[] = DUMMY_PASSWORD;
    private char cntPass[] = DUMMY_PASSWORD;
    private IProcessListener processListener;

	public SignDocsCommand(Collection<Doc> docs, SignKey key) {
		this();
		this.docs = docs;
		this.key = key;
	}

	public SignDocsCommand() {
		super("Подписывание документов");
	}

    @Override
	public void setProcessListener(final IProcessListener processListener) {
    	this.processListener = processListener;
	}
    
	@Override
	public void execute(CommandResultHandler resultHandler) throws FailedException {
		try {
			// Passing this lets the signer ask getPassword for key or container passwords while it
			// signs.
			DocSigner signer = new DocSigner(key, this);
			try {
				for (Doc doc : docs)
					processDoc(doc, signer, resultHandler);
			} finally {
				// Runs even when a document fails outside processDoc's own catch or the result
				// handler throws, so the signer is released on every path.
				signer.dispose();
			}
		} catch(Exception ex) {
			throw new FailedException(ex);
		}
	}

	private void processDoc(Doc doc, DocSigner signer, CommandResultHandler resultHandler) throws Exception {
		StringBuffer message = new StringBuffer("Начинаем обрабатывать ").append(doc.getType()); 
		logMessage(message.toString());
		// The session's current org is switched to each document's owner before any check and is
		// not restored afterwards.
		Session.getSession().setCurrentOrg(doc.getOrgOwned());
		try {
			if (checkDocAttributes(doc)) {
				logMessage(" Запускаем проверки");
				checkDoc(doc);
				logMessage(" Готово");
				logMessage(" Подписываем");
				signer.addSignToDoc(doc);
				logMessage(" Готово");
				// Recorded only after a successful sign; a document skipped by checkDocAttributes
				// leaves no history event.
				EventsHistory.getInstance().registerEvent(
						new DocHistoryEvent(EventTypes.AddDocSign, doc, true, 
								key.getPublicKeyRef()));
			}
		} catch (Exception e) {
			// The buffer still holds the start message, so it is cleared before the failure text
			// is built.
			message.setLength(0);
			message.append("Не удалось подписать документ: ");
			message.append(doc).append(", ключ ").append(key);
			getLogger().warning(message.toString(), e);
			EventsHistory.getInstance().registerEvent(
					new DocHistoryEvent(EventTypes.AddDocSign, doc, false, 
							key.getPublicKeyRef() + ": " + message.toString()));
			// The listener is optional and is only set through setProcessListener.
			if (processListener != null)
				processListener.registerTaskError(new DocProcessResult(doc, e, message.toString()));
			resultHandler.handleError(message.toString(), e);
		}
		logMessage("Закончили обрабатывать документ");
	}
	
	private boolean checkDocAttributes(Doc doc) throws Exception {
		logMessage(" Проверяем атрибуты и необходимость подписывания документа");
		final List<ExternalOrg> destinations = 
			Session.getCoreManager().getDocDestinationManager().getExternalOrgs(doc);
		// Each step is ANDed in order, so later lookups are skipped once one fails; the
		// destinations list, though, is fetched before any test.
		boolean result = ! doc.isSealed() && ! doc.isStateSealed();
		result = result && isDocNeedSign(doc);
		result = result && ! destinations.isEmpty();
		if (result) {
			// Only the first destination's agreement is checked; if a document has two
			// destinations, only the first one's algorithm decides.
			final ExternalOrg targetOrg = destinations.get(0);
			final ExchangeAgreement agree = targetOrg.getExchangeAgreement();
			// A mismatch returns false, so the document is skipped without error, and only the
			// logged "false" shows it.
			result = key.getAlgorithm().equals(agree.getSignAlgorithm());
		}
		logMessage(new StringBuffer(" ").append(Boolean.toString(result)).toString());
		return result;
	}

	public SignKey getKey() {
		return key;
	}
	
	public void setKey(SignKey key) {
		this.key = key;
	}

	public Collection<Doc> getDocs() {
		return docs;
	}

	public void setDocs(Collection<Doc> docs) {
		this.docs = docs;
	}

	public void setKeyPass(char[] keyPass) {
		this.keyPass = keyPass;
	}

	public void setCntPass(char[] cntPass) {
		this.cntPass = cntPass;
	}

	protected void checkDoc(Doc doc) throws Exception {
		// Если документ не проверен, то 
		// проверим его по определению
		if (! doc.isChecked() || ! doc.isSigned()) {
			try {
				CheckGroup cgroup = CheckGroup.getCheckGroup( doc.getType() );
				cgroup.checkDoc(doc.getContent());
			} catch (FileNotFoundException ex) {
				// Не нашли определения проверок - подписываем документ без них
			}
		}
	}
	
	private boolean isDocNeedSign(Doc doc) throws Exception {
		DocType docType = doc.getType();
		// For example, system name "T1", user "ivan" and key reference "K9" give the key
		// "T1ivanK9".
		StringBuffer cacheKey = new StringBuffer(docType.getSystemName());
		final User currentUser = Session.getSession().getCurrentUser();
		cacheKey.append(currentUser.getName());
		cacheKey.append(key.getPublicKeyRef());
		Object isNeedSign = needSignCache.get(cacheKey.toString());
		boolean result;
		// A cached answer skips the DocTypeManager call entirely, even if rules changed since it
		// was stored.
		if (isNeedSign != null)
			result = ((Boolean)isNeedSign).booleanValue();
		else {
			final DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
			result = docTypeManager.isNeedSignByUserAndKey(docType, Session.getSession().getCurrentUser(), key);
			needSignCache.put(cacheKey.toString(), result);
		}
		return result;
	}
	/**
	 * Пишет сообщение в лог
	 * @param msg Сообщение
	 */
	private void logMessage(String msg) {
		getLogger().info(msg);
	}

	// --- Callback API ---
	public char[] getInitialPassword() {
		// Always the dummy value, whatever key is being opened.
		return IPasswordRecovery.DUMMY_PASSWORD;
	}

	public char[] getPassword(String fromTitle) {
		char[] result = keyPass;
		// Only this exact title, with its leading space, selects the container password; any other
		// title, including null, gets the key password.
		if (" к хранилищу".equals(fromTitle)) {
			result = cntPass;
		}
		return result;
	}
}
