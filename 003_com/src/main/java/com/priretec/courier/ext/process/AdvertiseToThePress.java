package com.priretec.courier.ext.process;

import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.process.ved.RemoveCopyProcess;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishes the selected documents in one press notice with one text attachment per document type.
 * The notice is addressed to PETROCENTR and placed in the outgoing folder.
 */
public class AdvertiseToThePress extends ExtDocumentListProcess {

	private static final String       DOC_PURCHASECARD   = "PURCHASECARD";
	private static final String       DOC_NOTICEPUBLIC   = "NOTICEPUBLIC";
	private static final String       DOC_VARIANCE       = "VARIANCE";

	private                     Folder folderArhive      = null;
	private                     Folder folderOutgone     = null;

	public AdvertiseToThePress() {
		super();
		// Both flags are set so that beforeExecute checks and afterExecute moves each listed
		// document around the single execute call.
		setExecutePrePocess(true);
		setExecutePostPocess(true);
	}

    @Override
	public void execute(Document document) throws Exception {
    	// The body ignores the passed document and works on the whole of getListDocuments().
    	setCycleBreak(true);
    	//поиск извещения
    	Document notice = findNotice();
    	// The first notice in the default folder is reused. Links and attachments from this run
    	// are added to whatever it already holds.
    	if(notice == null){
    		//создадим извещение
    		notice = getRepository().getDocs().makeNewDocument(DOC_NOTICEPUBLIC);
    	}

    	//убедимся в наличии связи всех документов с извещением
    	makeLinks(notice);
    	//добавим вложения
    	createAttach(notice);

    	//сохраним извещение
    	notice.save();

    	//направим извещение адресатам и перенесем в папку Исходящие
    	notice.getDestinations().add("PETROCENTR");
    	notice.getAttributes().setFolder(getFolderOutgone());
	}

	/**
	 * Each document gets a builder id counted from 1 and is transformed by transfer.xsl with Saxon
	 * into a temp file named like "public-dd.MM.yyyy-…txt".
	 */
	private File createFile(List<Document> list) throws Exception {
		Builder builder = new Builder();
		builder.setUseSaxon(true);
		builder.setPathXSLT("Config/documents-circulation/publication");
		builder.setRuleXSLT("transfer.xsl");

		int id = 1;
		for (Document doc : list) {
			builder.addDocument("" + id, doc);
			id++;
		}

		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		String text = format.format(new Date());

		File file = File.createTempFile("public-" + text + "-" , ".txt");
		builder.executeToFile(file);

		return file;
	}

	private Document findNotice() throws Exception {
		Folder folder = getRepository().getFolders().getDefaultFolder();

		SearchCondition search = getRepository().getSearch();

		FactoryFilter ff = search.getAttributes();
		String docType  = DOC_NOTICEPUBLIC;
		search.setDocumentType(docType);
		search.add(ff.make("type",   "=", docType));
		search.add(ff.make("folder", "=", folder));

		Collection<Document> docs = search.getDocs();

		// When several notices match, only the first one returned is used.
		return docs.size() > 0 ? docs.iterator().next() : null;
	}

	private void makeLinks(Document notice) throws Exception {
		//строим лист всех документов, связанных с извещением
		List<Document> linked = ToolsOAPI.getLinks(notice, notice.getType(), null);

		// A new link is appended to linked so that a document listed twice is linked only once.
		for (Document doc : this.getListDocuments()) {
			//проверяем наличие документа в списке связанных с извещением
			boolean have = haveDocument(linked, doc);
			//если связь отсутствует
			if(!have){
				//добавляем связь
				this.makeLink(notice, doc);
				linked.add(doc);
			}
		}
	}

	private void makeLink(Document notice, Document doc) throws Exception {
		notice.getContent().getLinks().makeLink(doc, notice.getType());
	}

	/**
	 * Matches by id, so separate objects for the same document count as one.
	 */
	private boolean haveDocument(List<Document> linked, Document doc) {
		int docId = doc.getId();
		for (Document test : linked) {
			int testId = test.getId();
			if(testId == docId){
				return true;
			}
		}
		return false;
	}

	/**
	 * The last document of a type sets its name. All documents of one type share that name.
	 */
	private Map<String, String> createMapName(List<Document> docList) {
		Map<String, String> map = new HashMap();
		for (Document doc : docList) {
			map.put(doc.getType(), doc.getTypeName());
		}
		return map;
	}

	/**
	 * Documents keep their list order within a type. The order of the types in the HashMap is
	 * unspecified, so attachment order is too.
	 */
	private Map<String, List<Document>> createMapList(List<Document> docList) {
		Map<String, List<Document>> map = new HashMap();
		for (Document doc : docList) {
			String type = doc.getType();
			List<Document> list = map.get(type);
			if(list == null){
				map.put(type, list = new ArrayList());
			}
			list.add(doc);
		}
		return map;
	}

	private void createAttach(Document notice) throws Exception {
		//строим словарь "ид типа документа --> наименование типа документа"
		Map<String, String> mapName = createMapName(this.getListDocuments());
		//строим словарь "ид типа документа --> список документов данного типа"
		Map<String, List<Document>> mapList = createMapList(this.getListDocuments());
		//итого, мы имеем в наличии карты с исходными данными для формирования вложений
		for(Map.Entry<String, List<Document>> entry : mapList.entrySet()) {
			String type = entry.getKey();
			//препарируем список документов текущего типа
			List<Document> list = entry.getValue();
			//получаем наименование типа документов текущего типа
			String name = mapName.get(type);
			//формируем вложение для текущего типа документов
			createAttach(notice, list, name);
		}
	}

	/**
	 * The name always exists in mapName because both maps are built from the same list.
	 */
	private void createAttach(Document notice, List<Document> list, String name) throws Exception {
		//создаем файл
    	File file = createFile(list);
    	//добавим его во вложения
		Attach attach = notice.getContent().getAttaches().createAttach("BinaryFileТекстовый файл", file, true);
		attach.setProperty("FileName", file.getName());
        attach.setProperty("Comment", "Публикация в прессе " + name);
        notice.getContent().getAttaches().add(attach);
	}

	/**
	 * A variance passes only if its purchase card is linked and already has a notice. A purchase
	 * card passes only if it has no notice yet. Other types are not checked.
	 */
	@Override
	protected void beforeExecute(Document document) throws Exception {
		String type = document.getType();
		if(DOC_VARIANCE.equals(type)){
			//если это - изменение, то
			//проверяем, что оно привязано к карте закупки
			//и эта карта уже опубликована
			removePurchaseCardWithVarianceAndWithoutNotice(document);
		}else if (DOC_PURCHASECARD.equals(type)){
			removePurchaseCardWithNotice(document);
		}
	}

	private void removePurchaseCardWithVarianceAndWithoutNotice(Document variance) throws Exception {
		//если к документу ВАРИАЦИЯ,
		//не привязан документ КАРТА ЗАКУПКИ,
		//то сообщаем, что публикация невозможна
		Document purchaseCard = findPurchaseCardByVariance(variance);
		if(purchaseCard == null) throw new ECheckFailed("Изменение не привязано к карте закупки.");

		//если для карты закупки нет извещения,
		//то карта еще не опубликована
		Document notice = findNoticeByPurchaseCard(purchaseCard);
		if(notice == null) throw new ECheckFailed("Исходная карта закупки для текущего изменения еще не опубликована.");
	}

	private void removePurchaseCardWithNotice(Document purchaseCard) throws Exception {
		//если для карты закупки уже есть извещение,
		//то повторно публиковать ее нельзя
		Document notice = findNoticeByPurchaseCard(purchaseCard);
		if(notice != null) throw new ECheckFailed("Исходная карта закупки была опубликована. Можно публиковать изменение.");
	}

	private Document findPurchaseCardByVariance(Document document) throws Exception {
		//ищем документ карты закупки, связанный с данной вариацией
		return ToolsOAPI.getLinkDocument(document, DOC_VARIANCE, DOC_PURCHASECARD);
	}

	private Document findNoticeByPurchaseCard(Document document) throws Exception {
		//ищем документ извещение, связанный с данной картой закупки
		return ToolsOAPI.getLinkDocument(document, DOC_NOTICEPUBLIC, DOC_NOTICEPUBLIC);
	}

    @Override
    protected void afterExecute(Document document) throws Exception {
		String type = document.getType();
		//перенесем документ в специальную папку
		moveDocument(document);

		if(DOC_VARIANCE.equals(type)){
			//удалить карту закпуки, привязанную к текущему изменению
			removeOldPurchaseCardWithVariance(document);

		}
	}

	/**
	 * Documents whose author organisation equals the root folder's organisation go to the outgoing
	 * folder. All others go to the archive.
	 */
	private void moveDocument(Document document) throws Exception {
		//получим организацию автора документа
		String org = document.getAttributes().getOrg();
		//получим ПБК
		String currentOrg = getRepository().getFolders().getRootFolder().getOrg();
		//выберем папку-приемник
		Folder folder = currentOrg.equals(org) ? getFolderOutgone() : getFolderArhive();
		//переместим документ
		document.getAttributes().setFolder(folder);
	}

	/**
	 * Looked up once and then cached for the lifetime of this process instance.
	 */
	private Folder getFolderArhive() throws Exception {
		if(folderArhive == null){
			//получим папку "Архив"
			Folder root = getRepository().getFolders().getRootFolder();
			folderArhive = root.getSubfolderType("Archive");
		}
		return folderArhive;
	}

	/**
	 * Looked up once and then cached. The path is a single string with a backslash separating the
	 * subfolders.
	 */
	private Folder getFolderOutgone() throws Exception {
		if(folderOutgone == null){
			//получим папку "Исходящие/На отправку"
			Folder root = getRepository().getFolders().getRootFolder();
			folderOutgone = root.getSubfolder("Исходящие\\На отправку");
		}
		return folderOutgone;
	}

	/**
	 * Runs after a variance is published. The purchase card it replaces is removed through
	 * RemoveCopyProcess on the wrapped document and then moved by the same rule as the variance.
	 */
	private void removeOldPurchaseCardWithVariance(Document variance) throws Exception {
		//найдем старую карьочку, привязанную к текущей вариации
		Document purchaseCard = findPurchaseCardByVariance(variance);
		if(purchaseCard == null) throw new ECheckFailed("Изменение не привязано к карте закупки.");

		//удалим старую карьочку
		new RemoveCopyProcess().execute(((DocumentImpl)purchaseCard).getWrappedDoc());

		//перенесем карточку
		moveDocument(purchaseCard);
	}
}
