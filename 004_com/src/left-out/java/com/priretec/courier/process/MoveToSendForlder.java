package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.Window;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.courier.deploy.pens.dialog.ErrorDestinationCryptoKeyDialog;
import ru.priretec.pens.PensUtil;

public class MoveToSendForlder extends MoveToDelayed {
	

	private Folder folderArch;
	private Folder folderSent;
	private Folder folderDraft;



  /**
   * The Archive, Sent and Draft folders are resolved here, before super.execute runs, because
   * checkDoc and the move filters compare against these fields. Any other entry point would leave
   * them null.
   */
  public List<ProcessResult> execute(IProgressIndicator pi, DocIterator iter) throws Exception {

					FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
					FolderType sentFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Sended");
					folderArch = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
					folderSent = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(sentFolderType);

					folderDraft = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
					              	getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));


    // Runs only after the folder fields above are set.
    return super.execute(pi, iter);
  }

  /**
   * Target folder is the ToSend subfolder of the current org's Outgone folder.
   */
  public Folder getFolderTo() throws SQLException {

					return Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
					        getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend"));

  }

  /**
   * Most failures are added to docsProcessResult and the checks go on, so one document can report
   * several errors. The update-letter, protocol-answer and non-main checks return at once instead.
   */
  public boolean checkDoc(Doc doc, int size) throws Exception {

					List<Doc> linkDocs = PensUtil.getLinkDocsFor(doc);
					if(doc.getType().getSystemName().equals("TEXT") && doc.getContent().getField("TEXTCATEGORY").getValue().equals("Обновление")){
						//проверяем связи
						boolean isExistLink_UPL_XML = false;

						bIter:for(Doc linkDoc : linkDocs){
							if(linkDoc.getType().getSystemName().equals("TEXTENCLOSURE")){
								// Only the first attachment of each enclosure is checked, and the
								// file name is compared without case, so "UPGRADE.XML" also
								// matches.
								if(linkDoc.getContent().getAttaches().getAttach(0).getData().getTextParam("FileName").equalsIgnoreCase("upgrade.xml")){
									isExistLink_UPL_XML = true;
									break bIter;
								}
							}
						}
						if(!isExistLink_UPL_XML){
							showCheckTextError();
							return false;
						}
					}
					if(doc.getType().getSystemName().equals("PROTOCOLANSWER")){
						Doc linkDoc = null;
						// If several PROTOCOL links exist, the last one found is the one checked.
						for(Link link : doc.getContent().getLinkList()){
							if(link.getType().getSystemName().equals("PROTOCOL")){
								linkDoc = link.getLinkDoc();
							}
						}
						// With no PROTOCOL link, the document is rejected without adding a result
						// entry.
						if(linkDoc == null) return false;
						if(!PensUtil.checkDocSignLevel(linkDoc, getSignLevel())){
							showCheckError(linkDoc);
							return false;
						}
					}

					PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
					boolean isMainFile = pfrDocumentProperty != null && pfrDocumentProperty.isMainFile();

					// With a single selected document, a non-main type gets an error. In a
					// multi-document selection it is skipped silently.
					if (!isMainFile && size == 1) {
						docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
						return false;
					} else if (!isMainFile && size > 1) {
						return false;
					}

					boolean isError = false;

    if (doc.isStateSealed()) {
						docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !\n" + doc.getType().getName())));
						isError = true;
					}
					// Signatures are recalculated before isAllSigned is read, so the flag reflects
					// the current sign state.
					new CheckDocAllSigns().execute(doc);
					// ERRORDOC documents may move without a full set of signatures.
					if (!doc.isAllSigned() && !doc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")) {
						docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Недостаточно подписей под документом !\n" + doc.getType().getName())));
						isError = true;
					}

					List<DocDestination> listDocDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
					if (listDocDestinations.isEmpty()) {
						docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Не указаны получатели у документа!\n" + doc.getType().getName())));
						isError = true;
					}


    if (isMainFile) {
						//Проверяем подписи и получателей присоединенных документов
						for (Link link : doc.getContent().getLinkList()) {
							if (link==null){
								continue;

							}
								Doc linkDoc = link.getLinkDoc();
									// Only linked documents that can be sent and belong to the
									// current org are checked. Other orgs' documents are ignored.
									if (linkDoc != null && linkDoc.getType().canBeSended() && Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName())) {
									if(!linkDoc.isAllSigned() &&
										!linkDoc.getType().getSystemName().equals("NEWCLIENT")){
									// A recheck runs only when the stored flag says unsigned.
									// NEWCLIENT documents are never checked.
									new CheckDocAllSigns().execute(linkDoc);
									if (!linkDoc.isAllSigned()) {
											// A linked document already in Archive or Sent does
											// not block the move, even if it is unsigned.
											if ( !linkDoc.getFolder().equals(folderArch) &&
												 !linkDoc.getFolder().equals(folderSent)){
												docsProcessResult.add(new ProcessResult(linkDoc, new ECheckFailed("Недостаточно подписей под документом !\n" + linkDoc.getType().getName())));
												isError = true;
											}
										}

									List<DocDestination> listLinkDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
									if ( listLinkDestinations.isEmpty()){
										//Проверим, если текст и текст-вложение, то присоединим адреса к вложениям
										if (doc.getType().getSystemName().equalsIgnoreCase("TEXT")){
											if (!listDocDestinations.isEmpty()){
												// For a TEXT main document, a linked document with
												// no recipients triggers this call. It gives the
												// main recipients to every TEXTENCLOSURE link that
												// has none, and it runs once for each such linked
												// document.
												addDestinationToMailLinkDocs(listDocDestinations, doc.getContent().getLinkList());
											}
										}
										else {
											docsProcessResult.add(new ProcessResult(linkDoc, new ECheckFailed("Не указаны получатели у документа!\n" + linkDoc.getType().getName())));
											isError = true;
										}

									}
								}
							}
						}

						//Проверяем получателей присоединенных документов на соответствие получателям основного документа
						String errorDestinationDocTypes = checkSameDestinationsLinkDocs(linkDocs, listDocDestinations );
						// An empty string means every linked document's recipients matched.
						if (errorDestinationDocTypes != null && errorDestinationDocTypes.length() != 0) {
							StringBuffer message = new StringBuffer("Невозможно перемещение документов в папку \"на Отправку\"." +
									" У документов " + errorDestinationDocTypes +
									" и " + doc.getType().getName() + " не совпадают адресаты");
							Msg.logMessage(message.toString());
							docsProcessResult.add(new ProcessResult(doc, new ECheckFailed(message.toString())));
							isError = true;
						}

					}

					//Проверяем срок действия ключей для выбранных корреспондентов, если документ "Сообщение" или "Карточка корреспондента"
					if (isMainFile && "TEXT".equalsIgnoreCase(doc.getType().getSystemName())||"CARDRECORD".equalsIgnoreCase(doc.getType().getSystemName())) {

						// Collects correspondents that have no currently valid encryption key.
						final List<ExternalOrg> errorDestinations = new ArrayList<ExternalOrg>(1);
						ExternalOrg correspondent;
						for (DocDestination dest : listDocDestinations){
							correspondent = dest.getTargetOrg();
							if (!checkKeys(correspondent)){
								errorDestinations.add(correspondent);
							}
						}
						if (!errorDestinations.isEmpty()){
							//диалог выбора
							Window owner = UITools.getActiveWindow().getOwner();
							// The dialog's getResults text is non-empty only when it reports
							// errors. That text becomes the failure message.
							ErrorDestinationCryptoKeyDialog dialog = new ErrorDestinationCryptoKeyDialog(owner, "Ошибки в ключах шифрования корреспондентов", true, doc, errorDestinations);

							//появились ошибки
							if (!dialog.getResults().equals("")) {
								docsProcessResult.add(new ProcessResult(doc, new ECheckFailed(dialog.getResults())));
								isError = true;
							}
						}


					}

    return !isError;
  }

	/**
	 * Проверяет адреса приаттаченных документов на совпадение с адресами основного документа
	 * @param linkDocs список присоединенных к основеному документов
	 * @param listDocDestinations список получателей основного документа
	 * @return  Строка с типами документов, у которых не совпадают адресаты с основным документом
	 * @throws SQLException исключение в случае ошибки соединения с БД
	 */
	private static String checkSameDestinationsLinkDocs(List<Doc> linkDocs, List<DocDestination> listDocDestinations ) throws SQLException   {
		// A linked document fails if its recipient count differs from the main one, or if any main
		// recipient is missing from it. Example: main [A, B] and link [A] fail on count; main [A,
		// B] and link [A, C] fail on B. Each failing type name is appended once, separated by ",
		// ".
		StringBuffer result = new StringBuffer();
		List<DocDestination> linkDocDectinations;
		List<ExternalOrg> mainDestExtOrgs = getExtrenalOrgsList(listDocDestinations);
		List<ExternalOrg> linkDestExtOrgs;
		for (Doc linkDoc : linkDocs) {
			//Если doc присоединенный, относится к текущей организации, не относится к основному файлу и не является TEXTTRANSPORTINFO или TEXTDESC, пытаемся найти адресатов
			if (Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()) &&
					!(PensUtil.isMainDoc(linkDoc)) &&
					!(linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTTRANSPORTINFO")) &&
					!(linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTDESC"))) {
				linkDocDectinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
				//если количество адресатов отличается от количества у основного документа, то добавляем в список
				if (linkDocDectinations.size() != listDocDestinations.size()) {
					if (result.length() != 0) {
						result.append(", ");
					}
					result.append(linkDoc.getType().getName());
				} else {
					linkDestExtOrgs = getExtrenalOrgsList(linkDocDectinations);
					// Для каждого элемента из списка корреспондентов основного документа проверяем на наличие в списке присоединенных
					// корреспондентов
					for (ExternalOrg mainDest : mainDestExtOrgs) {
						// Matching relies on ExternalOrg.equals. With equal counts, duplicates can
						// pass: main [A, A] against link [A, B] matches.
						if (!linkDestExtOrgs.contains(mainDest)) {
							if (result.length() != 0) {
								result.append(", ");
							}
							result.append(linkDoc.getType().getName());
							//Выйти из цикла для текущего doc, если в списке присоединенных корреспонд отсутствует корреспондент основного документа
							break;
						}
					}
				}
			}
		}
			return result.toString();
	}

	/**
	 * Возвращает список объектов ExternalOrg на основании списока получателей
	 * @param listDocDestinations cписок получателей
	 * @return Список ExternalOrg на основании настоящего списка получателей
	 */
	private static List<ExternalOrg> getExtrenalOrgsList (List<DocDestination> listDocDestinations){
		// Keeps input order and duplicates, one entry per destination.
		List<ExternalOrg> result = new ArrayList<ExternalOrg>(1);

		for( DocDestination item: listDocDestinations){
			result.add(item.getTargetOrg());
		}
		return result;
	}

	/**
	 * Проверяет, есть ли у корреспондента хотя бы один действующий ключ шифрования
	 * @param correspondent корреспондент
	 * @return true, если найден действующий ключ
	 * @throws EDBException
	 */
	private static boolean checkKeys(ExternalOrg correspondent) throws EDBException {
		// Returns true at the first key whose validate at the current time does not throw. An
		// empty key list gives false. Each rejected key's exception is logged.
		boolean retValue = false;
		List<CryptoKey> cryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(correspondent);
		for (CryptoKey key : cryptoKeys) {
			try {
				key.getInfo().validate(new Date());
				//проверка успешна
				retValue = true;
				break;
			} catch (CertificateException e) {
				Msg.logStackTrace(e);
			}
		}


		return retValue;
	}

	/**
	 * Переносит документ в папку "На отправку"
	 * @param doc Перемещаемый документ
	 * @return true, если документ успешно перенесен
	 * @throws Exception
	 */
  public boolean execute(Doc doc) throws Exception {

		//Проверка на наличие подписей под присоединенными документами
		for (Link link : doc.getContent().getLinkList()) {
			// All linked documents are checked before anything moves, so a missing signature
			// throws with nothing moved yet.
			if (link==null){
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc != null && linkDoc.getType().canBeSended() && Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName())) {
				if (!linkDoc.isAllSigned()&&!linkDoc.getType().getSystemName().equals("NEWCLIENT")
						&& !linkDoc.getFolder().equals(folderArch) && !linkDoc.getFolder().equals(folderSent)) {
					throw new ECheckFailed("У документа \"" + linkDoc.getType().getName().trim() + "\" недостаточно подписей для отправки!");
				}
			}
		}


    // Captured before the move so that the rollback walks the same link list.
    List<Link> linkContent= doc.getContent().getLinkList();

    try {

			//перемещаем основной документ
			mv.execute(doc);

			PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
			// Linked documents follow only for main-file types. A missing property simply skips
			// them.
			if(pfrDocumentProperty!=null && pfrDocumentProperty.isMainFile()){
				//перемещаем приаттаченные документы
				moveLinkedDocsToFolder(linkContent, mv);
			}

    } catch (Exception ex) {//откатываем все перенесенные файлы обратно
				// The rollback runs only when links exist. The main document goes back to Draft
				// unless it is already there, then the linked documents follow through the same
				// filter with Draft as the target.
				if (!linkContent.isEmpty()){
					MoveDoc mvBack = new MoveDoc(folderDraft, false);
					if (!doc.getFolder().equals(folderDraft)){
						mvBack.execute(doc);
					}
					//перемещаем приаттаченные документы
					moveLinkedDocsToFolder(linkContent, mvBack);
				}
				// The escaped backslash puts a single backslash before the folder name in the
				// message. The original exception stays attached as the cause.
				throw new ECheckFailed("Ошибка при переносе документов в папку \\" + folderOut.getName() + "\n" + ex.getMessage(), ex);
    }
		return true;
  }

	/**
	 * Дописывает адресатов от основного документа к его вложениям
	 * @param listDocDest
	 * @param linkContent
	 * @throws Exception
	 */
	private static void addDestinationToMailLinkDocs(List<DocDestination> listDocDest, List<Link> linkContent) throws Exception {
			for (Link link : linkContent) {

					if (link==null){
							continue;
					}
						Doc linkDoc = link.getLinkDoc();
						if ((linkDoc!=null)&&(linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTENCLOSURE"))){
									List<DocDestination> dest = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
									// The main recipients are given only to enclosures that have
									// no recipients yet.
									if (dest.isEmpty()) {
										dest.addAll(listDocDest);
										Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
									}
								}
			}
	}

	/**
	 * Метод реализует перенос присоединенных документов в целевую папку операции переноса
	 *
	 * @param linkContent список документов
	 * @param moveDoc     операция переноса документа
	 * @throws Exception
	 */
	private void moveLinkedDocsToFolder(List<Link> linkContent, MoveDoc moveDoc) throws Exception {
		for (Link link : linkContent) {
			if (link == null) continue;
			Doc linkDoc = link.getLinkDoc();
			// Sealed, TEXTTRANSPORTINFO, TEXTDESC, unsendable, archived, sent and foreign-org
			// documents never move. The last clause skips documents already in Draft only when the
			// target is Draft, so a rollback does not move them twice.
			if (linkDoc != null&&
					!linkDoc.isStateSealed() &&
					!linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTTRANSPORTINFO") &&
					!linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTDESC")&&
					linkDoc.getType().canBeSended() &&
					!linkDoc.getFolder().equals(folderArch) &&
					!linkDoc.getFolder().equals(folderSent) &&
					Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()) &&
					(!linkDoc.getFolder().equals(folderDraft) || !moveDoc.targetFolder.equals(folderDraft))
					) {
				moveDoc.execute(linkDoc);
			}

		}
	}	/**
	 * Проверяем документ на соответствие минимальному уровню подписей
	 */
	public static boolean checkDocSignLevel(Doc doc, String signLevel) throws SQLException {

		// Sign-block entries are checked first, then the signs stored in the content. One matching
		// key at the required level is enough.
		List<ISignInfo> signInfos = Session.getCoreManager().getSignManager().getSignInfo(Session.getCoreManager().getSignManager().getSignBlock(doc));

		for (ISignInfo si : signInfos) {
			if (checkSignLevel(si.getSignKey(), signLevel)) {
				return true;
			}
		}

		List<Sign> signs = doc.getContent().getSigns().getSigns();

		for (Sign sign : signs) {
			if (checkSignLevel(sign.getSignKey(), signLevel)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the current org's key levels count. The level name is compared without case, and the
	 * key is compared with equals.
	 */
	public static boolean checkSignLevel(SignKey signKey, String signLevel) throws SQLException {
		List<SignKeyLevel> list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
		for (SignKeyLevel keyLevel : list) {
			if ((keyLevel.getLevel().getName().equalsIgnoreCase(signLevel)) &&
					(keyLevel.getKey().equals(signKey))) {
				return true;
			}
		}
		return false;
	}
  /**
	 * Возвращает название уровня подписи из настроек, либо значение по умолчанию
	 **/
	private static String getSignLevel() {
		ConfigProp cf = ConfigFactory.getDefaultConfig();
		// The config value Sign.DefaultSignLevel overrides the built-in default level name.
		return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
	}

	/**
	 *  Возвращает название уровня подписи, назначенное по умолчанию
	**/
	protected static String getDefaultSignLevel() {
		return "бухгалтер";
	}


	private void showCheckError(Doc doc) {
		StringBuffer message = PensUtil.getNotSignMessage(doc, getSignLevel());
		// The date is appended straight after the message text, with no separator.
		Msg.logMessage("\n" + message.toString() + new Date(System.currentTimeMillis()));
		JOptionPane.showMessageDialog(pi.getParentComponent(), message.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
	}

	private void showCheckTextError() {
		String message = "Для отправки пакета с категорией письма \"Обновление\" необходимо наличие документа \"ПисьмоПриложение\" с вложенным файлом upgrade.xml в пакете.";
		Msg.logMessage("\nДля отправки пакета с категорией письма \"Обновление\" необходимо наличие документа \"ПисьмоПриложение\" с вложенным файлом upgrade.xml в пакете." + new Date(System.currentTimeMillis()));
		JOptionPane.showMessageDialog(pi.getParentComponent(), message, "Ошибка", JOptionPane.ERROR_MESSAGE);
	}

}
