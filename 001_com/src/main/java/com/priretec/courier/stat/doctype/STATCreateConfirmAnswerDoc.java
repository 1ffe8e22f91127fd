package com.priretec.courier.stat.doctype;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.STATDocProperty;
import com.priretec.courier.util.LogFileReader;
import com.priretec.courier.util.StatUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Класс создания ответного документа неизвестного типа при обработке пришедшего.
 * Обратно отправляем подтверждение ответным документом.
 * Исходным (отправленным) документам проставляется состояние.
 */
public class STATCreateConfirmAnswerDoc extends STATCreateAnswerDoc {
    
	/**
	 * Конструктор класса
	 */
    public STATCreateConfirmAnswerDoc(Doc doc, Object[] currentDocProp, String fileName, SignBlock legacySigns) throws Exception {
        super(doc, currentDocProp, fileName, legacySigns);
    }

    /** 
     * Метод создания документа и установки параметров на документы
     * - если исходные (отправленные) документы не найдены - выдается сообщение
     * - создание ответного документа - подтверждение о получении принятого документа, если это настроено
     * - подпись принятого документа копируется на ответный
     * - устанавливается состояние документа на ответном 
     * - устанавливается состояние документа на исходном (отправленном)
     * 
     * @throws Exception
     */    
    @Override
    public void execute() throws Exception {
    	// The lookup runs first so that a missing original throws before any answer document is
    	// created or saved.
    	List<Doc> findDoc = StatUtils.findExistDocFromDocAttach(fileName, ext);
        if(findDoc.isEmpty()) {
        	throw new Exception("Ошибка при обработке принимаемого документа! Поступил документ: \"" + 
        			doc.getContent().getType().getName() + "\"\n" +
        	"на ранее не отправленный(полученный) документ. \n" +
        	"Документ с именем файла " +
        	STATDocProperty.getOriginalFileName(fileName, ext) + "\n" +
        	" ПОВТОРИТЕ ОБРАБОТКУ ПОЗЖЕ");
		}   

        Doc newDoc = null;
        if (answerDocType != null && answerDocType.length() > 0) {
	        // 1. создание ответного документа
	        newDoc = createNewDoc(this.getDocType());
        }	
        if (newDoc != null) {
        	
        	// 2. если задано состояние ответного документа, то устанавливаем состояние
        	if(answerDocState != NOT_SET_STATE) {
        		setStateDoc(newDoc, answerDocState);
        	}
        	
        	// 3. копируем подпись на ответный документ
        	copySigns(doc, newDoc);
	        
	        // 4. копируем вложения для ответного документа, если надо
	        if (answerCopyAttach) {
	            copyAttach(doc, newDoc);
	        }
	        
	        // 5. сохраняем данные по ответному документу
	        docSave(newDoc, true);
	        StatUtils.linkDocs(doc, newDoc);
	        
        }
        // The sign flag only enables this loop; states change only when an original state is
        // configured.
        if (originalDocCopySign || originalDocState != NOT_SET_STATE) {
        	
        	// 6. установка состояния на исходный документ
        	// устанавливаем состояние для ВСЕХ найденных документов
        	for(Doc findDocCurretn : findDoc) {
        		if (originalDocState != NOT_SET_STATE) {
        			int findDocStateID = findDocCurretn.getState().getDBID();
                	// A document rejected by checkState keeps its state but is still linked below.
                	if(checkState(findDocStateID)) {
                		// The type of the first incoming attachment decides the state: ticket
                		// gives accepted, notice gives rejected, anything else gives the
                		// configured state.
                		if(doc.getContent().getAttaches().getAttach(0).getAttachType().getSystemName().equals(LogFileReader.TYPE_ATTACH_TICKET)) {
                			// пришла справка, о доставке, то документу нужно поставить состояние Подтвержден достаку
                			setStateDoc(findDocCurretn, LogFileReader.STATE_ACCEPTED_TOGS);
                		} else {
                			if(doc.getContent().getAttaches().getAttach(0).getAttachType().getSystemName().equals(LogFileReader.TYPE_ATTACH_UVEDOM)) {
                				// пришло уведомление, об отказе, то документу нужно поставить состояние отказа
                				setStateDoc(findDocCurretn, LogFileReader.STATE_REJECTED_TOGS);
                			} else {
                				// иначе - для всех остальных типов - состояние из настройки
                				setStateDoc(findDocCurretn, originalDocState);
                			}
                		}
                	}
            	}
            	StatUtils.linkDocs(doc, findDocCurretn);
        	}// findDoc
        } // originalDocCopySign || originalDocState != NOT_SET_STATE
    }
    
	/** 
	 * Проверка, нужно ли менять состояние найденного документа:
	 * не меняется, если документ уже в состоянии 2001, 2002, 4 или 12
	 */
	public boolean checkState(int findDocStateID) {
		if(findDocStateID == 2001 || findDocStateID == 2002 ||
				findDocStateID == 4 || findDocStateID == 12) {
			return false;
		}
		return true;
	}

    /** 
     * Копирование подписи принятого документа на ответный
     * @throws SQLException ,IOException
     */
    @Override
    protected void copySigns(Doc source, Doc dest) throws SQLException, IOException {
        // The signature block passed to the constructor is used, and the source argument is
        // ignored.
        SignBlock sourceSignBlock = this.legacySigns;
        if (sourceSignBlock != null) {
            SignBlock destSignBlock = dest.getContent().getSigns().getLegacySigns();
            // An existing block on the answer document is left unchanged; copyOf gives the new
            // block its own array.
            if (destSignBlock == null) {
            	destSignBlock = new SignBlock(sourceSignBlock.getSignAlgorithm(),
            			sourceSignBlock.getSignFormat(), sourceSignBlock.getFirstLine(), 
            			Arrays.copyOf(sourceSignBlock.getData(), sourceSignBlock.getData().length));
            	dest.getContent().getSigns().setLegacySigns(destSignBlock);
            }
        }
    }

    /** 
     * Сохранение документа, заполнение получаетелей
     */
    @Override
    protected void docSave(Doc _doc, boolean newDoc) throws Exception {
    	_doc.save(); 
		checkSign(_doc);
		if(!newDoc) {
			return;
		}
		// получателем ответного документа является организация принятого документа
        List<DocDestination> destList = new ArrayList<DocDestination>(1);
        // The recipient always becomes the incoming document's organisation, replacing any routing
        // the fill group set; a non-external organisation throws ClassCastException.
        DocDestination dest = new DocDestination((ExternalOrg)doc.getOrg());
        destList.add(dest);
        _doc.setDestinations(destList);		
    }
        
}
