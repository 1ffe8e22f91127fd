/*
 * Groups a list of documents by recipient organization, with all the work done in the constructor.
 * Each document's attachments are read first. Only documents whose attachments all load have their
 * destinations looked up. For each destination whose organization uses a thick client and has no
 * batch yet, the document is appended to that organization's list in a shared map. Attachment read
 * failures are stored as process results and do not stop the loop, so callers read both getResult
 * and getErrors after construction.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.process.ProcessResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;

/**
 * Выполняет разбиение набора документов по корреспондентам. Проверяет вложения документов на ошибки чтения
 */
public class GroupDocsWorker
{
	/**
	 * Группирование по толстым клиентам. Нас не интересуют остальные.
	 */
	private final HashMap<ExternalOrg, List<Doc>> dest = new HashMap<ExternalOrg, List<Doc>>();

	/**
	 * Список ошибок
	 */
	private final List<ProcessResult> errors = new ArrayList<ProcessResult>(1);

	/**
	 * An exception from the destination lookup, or from reading content outside the attachment try
	 * block, aborts construction.
	 */
	public GroupDocsWorker(List<Doc> docList) throws Exception{
		for(Doc doc : docList){
			if(checkAttach(doc)){
				processDestinations(doc);
			}
		}
	}

	private void processDestinations(Doc doc) throws SQLException{
		final Log logger = Log.getLogger(GroupDocsWorker.class.getName());
		logger.info("Пытаемся получить информацию о корреспондентах...");
		List<DocDestination> docDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		for(DocDestination docDestination : docDestinations){

			ExternalOrg org = docDestination.getTargetOrg();
			logger.info("Корреспондент - {0}", new Object[]{org});
			
			// Organizations without a thick client are skipped, so a document with only such
			// destinations ends up in no list.
			if(org.isUsesThickClient()){
				final SendBatch batch = docDestination.getBatch();
				if(batch==null){ // только документы, ещё не включённые в пакет
					List<Doc> destBatch = dest.get(org); // получим список для корреспондента
					if(destBatch==null){
						logger.info("Формируем список документов для корреспондента {0}", new Object[]{org});
						destBatch = new ArrayList<Doc>();
						dest.put(org, destBatch);
					}
					
					logger.info("Добавляем документ {0} в список для корреспондента {1}", new Object[]{doc, org});
					// Nothing checks for duplicates, so two unbatched destinations for one
					// organization add the same document to its list twice.
					destBatch.add(doc); // добавим документ в список отправки для корреспондента
				}
			}
			
		} // конец прохода по корреспондентам
	}

	private boolean checkAttach(Doc doc) throws Exception{
		boolean result = true;
		if (doc.isContainsAttaches()){

			Log.getLogger(GroupDocsWorker.class.getName()).info("Проверка вложений...");
			Iterator<DocAttach> attachIterator = doc.getContent().getAttaches().iterator(); // считаем, что коллекция есть. Была раньше получена.
			try{
				while (attachIterator.hasNext()){
					// The first exception from any attachment ends the loop and records one error
					// for the whole document.
					attachIterator.next().getData().haveData(); // получили в память
				}
			}catch(Exception ex){
				errors.add( new ProcessResult(doc, "Ошибка чтения вложения. Проверьте существование файла!"));
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns the worker's own map, so a caller's changes alter its state.
	 */
	public Map<ExternalOrg, List<Doc>> getResult(){return dest;}

	public List<ProcessResult> getErrors(){return errors;}

}
