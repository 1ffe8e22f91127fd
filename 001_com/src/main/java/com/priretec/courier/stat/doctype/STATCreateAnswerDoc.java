package com.priretec.courier.stat.doctype;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.STATDocProperty;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Класс создания ответного документа при обработке пришедшего.
 * Для ответного документа и исходного документа устанавливаются состояния, если они заданы в настройке.
 * Для пришедшего документа и нового документа копируются подписи, если в настройке не "нет"
 * Для пришедшего документа и нового документа копируются вложения, если в настройке не "нет"
 */
public class STATCreateAnswerDoc {

	/** Значение, что в настройке не задано состояние */
	public static final int NOT_SET_STATE = -11111111;
	/** Принимаемый, пришедший документ */
    public Doc doc;
    /** Блок подписей Стат */
    public SignBlock legacySigns;
	/** Тип документа отвесного документа */
    public final String answerDocType;
	/** Состояние ответного документа */
    public final int answerDocState;
	/** Признак, нужно ли копировать подписи для ответного документа */
    public final boolean answerCopySign;
	/** Признак, нужно ли копировать вложения для ответного документа */
    public final boolean answerCopyAttach;
	/** Типы вложений, которые не нужно переносить */
    public final String answerNotCopyExtentionForAttach;
	/** Признак, нужно ли устанавливать копировать подписи на отправленный документ */
    public final boolean originalDocCopySign;
	/** Состояние исходного документа */
    public final int originalDocState;
	/** Имя файла принимаемого документа */
    public final String fileName;
	/** Расширение принимаемого документа*/
    public final String ext;
	/** Массив, в котором содержатся общие параметры документа для ответного документа */
    public final Object[] answerDocProp;
	/** Расширение ответного документа для присваивания имени файлу вложения создаваемого документа*/
    public final String answerExt;
	/** Массив с состояниями документа, в которых нужна проверка */
    public final int[] docStateForUpdate = new int[] { 2, 13, 14 };
    
    /**
     * Конструктор класса для копирования данных в создаваемый документ
     */
    public STATCreateAnswerDoc(Doc doc, Object[] currentDocProp, String fileName, SignBlock legacySigns) throws Exception {
        // The incoming document; the original lookup in execute may copy further signatures into
        // it.
        this.doc = doc;
        this.legacySigns = legacySigns;
        
        // currentDocProp is read by the fixed indexes that STATDocProperty names.
        String sdoctypeStateID = (String)currentDocProp[STATDocProperty.ANSWER_DOCSTATE];
        // A null or empty setting maps to NOT_SET_STATE; any other non-numeric text throws
        // NumberFormatException.
        answerDocState = sdoctypeStateID == null || sdoctypeStateID.length() == 0 ? NOT_SET_STATE : Integer.parseInt(sdoctypeStateID);
        // Only the exact string "1" turns a flag on; a null element throws NullPointerException
        // here.
        answerCopySign = currentDocProp[STATDocProperty.ANSWER_COPY_SIGN].equals("1");
        answerCopyAttach = currentDocProp[STATDocProperty.ANSWER_COPY_ATTACH].equals("1");
        answerNotCopyExtentionForAttach = (String)currentDocProp[STATDocProperty.ANSWER_NOT_COPY_EXTENTION_FOR_ATTACH];
        originalDocCopySign = currentDocProp[STATDocProperty.ORIGINAL_DOC_COPY_SIGN].equals("1");
        
        String originDocTypeStateID = (String)currentDocProp[STATDocProperty.ORIGINAL_DOCSTATE];
        originalDocState = originDocTypeStateID == null || originDocTypeStateID.length() == 0 ? NOT_SET_STATE : Integer.parseInt(originDocTypeStateID);
        ext = (String)currentDocProp[STATDocProperty.EXTENTION];
        this.fileName = fileName;
        String answDocTypeId = (String)currentDocProp[STATDocProperty.ANSWER_DOCTYPE_ID];
        if (answDocTypeId != null && answDocTypeId.length() > 0) {
        	// The answer type record supplies index 4 (type name), index 5 (file name suffix) and
        	// index 2 (attachment type name).
        	answerDocProp = STATDocProperty.getPropertyByID(answDocTypeId);
            if (answerDocProp == null || answerDocProp.length == 0) {
                throw new Exception("Ошибка при создании отвестного документа ! Ошибка конфигурирования системы. ID " +
                		answDocTypeId + " не найден !!!");
            }
        	answerDocType = (String)answerDocProp[STATDocProperty.DOCTYPE];
        } else {
        	// An empty array means no answer type is configured; copyAttachData and the answerExt
        	// check below rely on length 0 for this.
        	answerDocProp = new Object[0];// либо документ сформирует сам - сделает свои действия над принятым ( выполнить fillgroup, подписать ), либо мы просто скопируем подпись
        	answerDocType = null;
        }
        if(answerDocProp.length == 0) {
        	answerExt = null;
        } else {
        	answerExt = (String)answerDocProp[STATDocProperty.EXTENTION];
        }
    }

    // Вспомогательные методы
    
    /** 
     * Создание нового исходящего документа на основе типа документа
     * @throws Exception
     */
    protected Doc createNewDoc(DocType docType) throws Exception {
    	Doc newDoc = null;
    	if(docType != null) {
            // Returns null when docType is null, and execute then skips all answer steps.
            newDoc = DocumentFactory.getInstance().createDocument(docType);
            // The "New" fill group runs before the organisation and folder are set, so it sees the
            // bare content.
            if (FillGroup.isFillGroupExist(docType, "New")) {
                FillGroup fillGroup = FillGroup.getFillGroup(docType, "New");
                fillGroup.processDoc(newDoc.getContent());
            }
            newDoc.setOrg(newDoc.getOrgOwned());
            newDoc.setFolder(newDoc.getOrgOwned().getDefaultFolder());
        }
        return newDoc;
    }
    
    /**
     * Копирование подписи от одного документа к другому
     * @throws SQLException ,IOException
     */
    protected void copySigns(Doc source, Doc dest) throws SQLException, IOException {
        SignBlock sourceSignBlock = Session.getCoreManager().getSignManager().
        getSignBlock(source);
        if (sourceSignBlock != null) {
            byte[] sourceSignData = sourceSignBlock.getData();
            if (sourceSignData != null && sourceSignData.length > 0) {
                // If the destination already has a block, it keeps its own algorithm, format and
                // first line, and only its data grows.
                SignBlock destSignBlock = dest.getContent().getSigns().getLegacySigns();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    if (destSignBlock == null) {
                    	destSignBlock = new SignBlock(sourceSignBlock.getSignAlgorithm(),
                    			sourceSignBlock.getSignFormat(), sourceSignBlock.getFirstLine(), null);
                    	dest.getContent().getSigns().setLegacySigns(destSignBlock);
                    }
                    byte[] destSignData = destSignBlock.getData();
                    // Block data is a 4-byte little-endian signature count followed by the
                    // signatures.
                    int numberSourceSigns = LittleEndian.intFromBytes(sourceSignData, 0);
                    int numberResultSign = destSignData != null ? LittleEndian.intFromBytes(destSignData, 0) : 0;
                    // Example: destination count 2 and source count 3 give header 5, then the
                    // destination body, then the source body.
                    numberResultSign = numberResultSign + numberSourceSigns;
                    byte[] buf = new byte[4];
                    LittleEndian.intToBytes(buf, 0, numberResultSign);
                    baos.write(buf);
                    // A destination block with null data counts as 0, and no body is written for
                    // it.
                    if (destSignData != null && destSignData.length > 4) {
                    	// отрезаем кол-во подписей - сформировали выше
                        baos.write(destSignData, 4, destSignData.length - 4);
                    }
                    // отрезаем кол-во подписей c исходного документа, уже записали
                    baos.write(sourceSignData, 4, sourceSignData.length - 4);
                    // The merged bytes replace the destination data in one call, so a failed write
                    // leaves the old data in place.
                    destSignBlock.setData(baos.toByteArray());
                } finally {
                    baos.close();
                }
            }
        }
    }

    /**
     * Копирование вложения подписанного документа
     */
    protected void copyAttach(Doc source, Doc dest) throws Exception {
        DocAttachContent attaches = dest.getContent().getAttaches();
        // Attachments are added to the destination in source order; ones that fail the name filter
        // are skipped.
        for (Object obj : source.getContent().getAttaches()) {
            DocAttach docAttach = (DocAttach) obj;
            if(!isCopyAttach(docAttach.getData().getTextParam(AttachParams.FileName))) {
        		continue;
        	}
        	DocAttach docAttachResult = copyAttachData(docAttach);
        	attaches.addAttach(docAttachResult);
        }
    }

    /**
     * Метод получения данных исходного вложения и установка параметров
     * @throws EUnknownAttachType
     * @throws IOException
     * @throws SQLException
     */
	private DocAttach copyAttachData(DocAttach docAttach)
			throws EUnknownAttachType, IOException, SQLException {
		Map<AttachParam, Object> params = docAttach.getData().getParams();
		String attFileName;
		if(answerExt != null) {
			// Example: "a.txt" with answerExt ".sig" becomes "a.txt.sig".
			attFileName = docAttach.getData().getTextParam(AttachParams.FileName) + answerExt;
		} else {
			attFileName = docAttach.getData().getTextParam(AttachParams.FileName);
		}
		// FileName is set before the parameters are copied, so the new attachment gets the renamed
		// value.
		params.put(AttachParam.getParam(AttachParams.FileName), attFileName);
        AttachType type;
        if(answerDocProp.length > 0) {
        	// если словарь задан, то устанавливаю по нужному типу, иначе - является просто копией
        	type = AttachBuilder.getInstance().findAttachType((String)answerDocProp[STATDocProperty.ATTACH_TYPE]);
        } else {
            type = docAttach.getAttachType();
        }
        DocAttach docAttachNew = type.createAttach(type.createData());
        docAttachNew.setDataFile(StatUtils.getAttachDataFile(docAttach));
        AttachData attachData = docAttachNew.getData();
        Set<AttachParam> keySet = params.keySet();
        // Every source parameter is copied onto the new attachment, not just FileName.
        for(AttachParam attachParam : keySet) {
        	
        	attachData.addParam(attachParam, params.get(attachParam));
        }
		return docAttachNew;
	}
    
    /**
     * Проверка, нужно ли копировать вложение
     */
    private boolean isCopyAttach(String fileName) {
		// Attachments without a file name are never copied.
		if(fileName == null || fileName.length() == 0) {
			return false;
		}
		// The setting is a "|" separated list; an empty string yields no tokens, so every named
		// attachment is copied, while null throws NullPointerException.
		StringTokenizer st = new StringTokenizer(answerNotCopyExtentionForAttach, "|");
		while(st.hasMoreTokens()) {
			String ex = st.nextToken();
			// Matching is case-insensitive and finds the token anywhere in the name, so "xml"
			// excludes both "DATA.XML" and "xmlreport.txt".
			if(fileName.toUpperCase().indexOf(ex.toUpperCase()) != -1) {
				return false;
			}
		}
		return true;
	}

	/** 
     * Получение типа документа по значению поля 
     * @throws EUnknownDocType
     */
    protected DocType getDocType() throws EUnknownDocType {
    	return DocType.getTypeForSystem(answerDocType);
    }
    
    /** 
     * Сохранение документа, проверка на подпись, заполнение отравлений
     */
    protected void docSave(Doc _doc, boolean newDoc) throws Exception {
    	// The document is saved before the sign check, so the check runs on stored data.
    	_doc.save(); 
		checkSign(_doc);
		if(!newDoc) {
			return;
		}
		// Default routing is applied only to new documents that still have no recipients after
		// saving.
		if(_doc.getDestinations().size() == 0) {
			// если получатели так и не были найдены, то заполняем маршрутом по умолчанию
			_doc.setDefaultDestinations();
		}
    }

    /** 
     * Запускаег на проверку подписей исходящего документа
     */
    protected void checkSign(Doc _doc) {
        DocSignCheckTask check = new DocSignCheckTask(null);
        List<Doc> docList = new ArrayList<Doc>();
        docList.add(_doc);
        check.checkDocList(new SessionKeyManager(), docList);
    }
    
    /** 
     * Установка состояния документа
     * @throws SQLException
     */
    protected void setStateDoc(Doc _doc, int state) throws SQLException {
    	// state всегда != NOT_SET_STATE !!!
    	DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(state);
		_doc.setState(docState);
		// The document is registered again after the state change, so the cache holds the new
		// state.
		DocumentFactory.getInstance().registerDocumentInCache(_doc);
    }
    
    // Основные методы
    
    /**
     * Метод создания документа и установки параметров на документы
     * - создание ответного документа 
     * - выполнение для подписи действий, формируется новый
     * - подписи копируются, формируется трафик
     * - устанавливается состояние документа на ответном 
     * - устанавливается состояние документа на исходном (отправленном)
     * 
     * @throws Exception
     */
    public void execute() throws Exception {
        Doc newDoc = null;
        // With no answer type configured, steps 1 to 5 are skipped and only the original lookup
        // below can run.
        if (answerDocType != null && answerDocType.length() > 0) {
	        // 1. создание ответного документа
	        newDoc = createNewDoc(this.getDocType());
        }	
        if (newDoc != null) {
        	      	
        	// 2. если задано состояние ответного документа, то устанавливаем состояние
        	if(answerDocState != NOT_SET_STATE) {
        		// The state is set before saving, so the first save already stores it.
        		setStateDoc(newDoc, answerDocState);
        	}
        	
        	// 3. копируем подпись для ответного документа, если надо, имеем дело с подписями Стат
	        if (answerCopySign) {
	            copySigns(doc, newDoc);
	        }
	        
	        // 4. копируем вложения для ответного документа, если надо
	        if (answerCopyAttach) {
	            copyAttach(doc, newDoc);
	        }
	        
	        // 5. сохраняем данные по ответному документу
	        docSave(newDoc, true);
	        // The link is made only after the answer document has been saved.
	        StatUtils.linkDocs(doc, newDoc);
	        
        }

        // + доп, если соблюдены условия см. ниже
        if (originalDocCopySign || originalDocState != NOT_SET_STATE) {
        	// 6. obtain original document by file name and extension and copy original IS to imported
            List<Doc> findDoc = StatUtils.findExistDocFromDocAttach(fileName, ext);
            // Every document found for this file name is processed, not only the first.
            if(!findDoc.isEmpty()) {
            	for(Doc findDocCurretn : findDoc) {
            		if (originalDocCopySign) {
	                    // Signatures go from the original into the incoming document, so with
	                    // several matches the incoming block collects all of them.
	                    copySigns(findDocCurretn, doc);
	                }
	            	if (originalDocState != NOT_SET_STATE) {
	                	setStateDoc(findDocCurretn, originalDocState);
	            	}
	            	StatUtils.linkDocs(doc, findDocCurretn);
            	}
            } else {
            	// Nothing found is an error only when this step is configured; earlier steps have
            	// already saved the answer document.
            	throw new Exception("Ошибка при обработке принимаемого документа! Поступил документ на ранее не отправленный. Документ с именем файла " +
            			STATDocProperty.getOriginalFileName(fileName, ext) + " не отправлялся");
            }
        }
    }
    
}
