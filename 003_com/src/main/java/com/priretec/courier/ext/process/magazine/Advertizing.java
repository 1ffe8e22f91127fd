/*
 * Gathers the selected documents into a single publication notice and moves them on. Each Doc is
 * wrapped as an API Document, and documents registered too recently are dropped, with the dropped
 * ones returned as ProcessResults. The survivors are linked to an existing notice in the default
 * folder, or to a new one, without duplicate links. The notice gets one generated text attachment
 * per document type, is saved, and goes to the outgoing folder with a fixed destination. Each
 * document is then moved to the outgoing or archive folder depending on its organization. The
 * fields documents and docList are set only while execute runs.
 */
package com.priretec.courier.ext.process.magazine;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.process.AbstractDocumentListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;

public class Advertizing extends AbstractDocumentListProcess {
	private Log logger;
	/**
	 * The wrapped and filtered view of docList; removeDocument keeps it in step with the reasons
	 * recorded in ignoreList.
	 */
	private List<Document> documents;	
	private List<ProcessResult> ignoreList = new ArrayList<ProcessResult>(0);
	/**
	 * Kept during execute because removeDocument needs the original Doc objects to build its
	 * ProcessResults.
	 */
	private List<Doc> docList;
	

  @Override
  public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList ) 	throws Exception {
  	
  	this.docList = docList;
    makeDocuments(docList);
    try {
        // When filtering drops every document, no notice is looked up, created or changed.
        if (!getDocuments().isEmpty()) {
          execute();
        }
    		return ignoreList;

    } finally {   	
    	// Both fields are cleared even when an exception is thrown, so getDocuments returns null
    	// outside execute.
    	documents = null;
    	this.docList = null;
    }
  }

	public void execute(Document document) throws Exception {
  }
	
	private void execute() throws Exception {
		Document notice = findNotice();
		if (notice == null) {
			// A new notice is made only when findNotice finds none in the default folder.
			notice = getRepository().getDocs().makeNewDocument("NOTICEPUBLIC");
		}
		makeLinks(notice);
		createAttach(notice);
		Folder root = getRepository().getFolders().getRootFolder();
		Folder folderOutgone = root.getSubfolder("Исходящие\\На отправку");
		
		// The notice is saved before its destination and folder are set.
		notice.save();
		notice.getDestinations().add("PETROCENTR");
		notice.getAttributes().setFolder(folderOutgone);
		moveDocuments();
	}
	
	/**
	 * Builds one text file by running the transfer.xsl transform with Saxon over the given
	 * documents, which are numbered from "1" in list order. The temp file name starts with
	 * "public-", then today's date as dd.MM.yyyy, then a dash, and ends in ".txt".
	 */
	File createFile(List<Document> list) throws Exception {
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
		File file = File.createTempFile("public-" + text + "-", ".txt");
		builder.executeToFile(file);
		return file;
	}

	/**
	 * find agregate document
	 * @return found or null
	 * @throws Exception on error
	 */
	Document findNotice() throws Exception {
		Folder folder = getRepository().getFolders().getDefaultFolder();
		SearchCondition search = getRepository().getSearch();
		FactoryFilter ff = search.getAttributes();
		String docType = "NOTICEPUBLIC";
	  search.setDocumentType(docType);
		search.add(ff.make("type", "=", docType));
		search.add(ff.make("folder", "=", folder));
		Collection<Document> docs = search.getDocs();
		// When several notices match, whichever the collection's iterator yields first is used.
		return docs.size() > 0 ? docs.iterator().next() : null;
	}
		
	void makeLinks(Document notice) throws InternalErrorException {
		// Holds the documents already linked to the notice through the link type named after the
		// notice's type.
		List<Document> linked = ToolsOAPI.getLinks(notice, notice.getType(), null);
		for (Document doc : getDocuments()) {
			boolean have = haveDocument(linked, doc);
			if (!have) {
				makeLink(notice, doc);
				// Appending here means a document that appears twice in the list gets only one new
				// link.
				linked.add(doc);
			}
			
		}
		
	}
	
	void makeLink(Document notice, Document doc) throws InternalErrorException {
		notice.getContent().getLinks().makeLink(doc, notice.getType());
		getLogger().finest("add doc " + doc.getId());
	}
	
	/**
	 * Matches by id only, not by object identity.
	 */
	boolean haveDocument(List<Document> linked, Document doc) {
		int docId = doc.getId();
		for (Document test : linked) {
			int testId = test.getId();
			if (testId == docId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps each type code to its display name; when several documents share a type, the last one's
	 * name is kept.
	 */
	Map<String, String> createMapName(List<Document> docList) {
		Map<String, String> map = new HashMap<String, String>();
		for (Document doc : docList) {
			map.put(doc.getType(), doc.getTypeName());
		}
		return map;
	}
	Map<String, List<Document>> createMapList(List<Document> docList) {
		Map<String, List<Document>> map = new HashMap<String, List<Document>>();
		for (Document doc : docList) {
			String type = doc.getType();
			List<Document> list = map.get(type);
			if (list == null) {
				map.put(type, list = new ArrayList<Document>());
			}
			list.add(doc);
		}
		return map;
	}
	
	/**
	 * Produces one attachment per document type, holding only that type's documents, in the hash
	 * map's iteration order.
	 */
	void createAttach(Document notice) throws Exception {
		Map<String, String> mapName = createMapName(getDocuments());
		Map<String, List<Document>> mapList = createMapList(getDocuments());
		for (Map.Entry<String, List<Document>> entry : mapList.entrySet()) {
			String type = entry.getKey();
			List<Document> list = entry.getValue();
			String name = mapName.get(type);
			createAttach(notice, list, name);
		}		
	}

	void createAttach(Document notice, List<Document> list, String name) throws Exception {
		File file = createFile(list);
		Attach attach = notice.getContent().getAttaches().createAttach("BinaryFileТекстовый файл", file, true);
		attach.setProperty("FileName", file.getName());
		attach.setProperty("Comment", "Публикация в прессе " + name);
		notice.getContent().getAttaches().add(attach);
	}
		
	void moveDocuments() throws Exception {
		Folder root = getRepository().getFolders().getRootFolder();
		Folder folderArhive = root.getSubfolderType("Archive");
		Folder folderOutgone = root.getSubfolder("Исходящие\\На отправку");
		for (Document test : getDocuments()) {
			String org = test.getAttributes().getOrg();
			// Documents whose organization is "KEPP" go to the outgoing folder and all others to
			// the subfolder of type "Archive". The constant-first equals also sends a null
			// organization to the archive.
			Folder folder = "KEPP".equals(org) ?  folderOutgone : folderArhive;
			test.getAttributes().setFolder(folder);
		}		
	}
		
	private Log getLogger() {
		if (logger == null) {
			logger = Log.getLogger(getClass().getName());
		}
		return logger;
	}

	public List<Document> getDocuments() {
		return documents;
	}

	private void makeDocuments(List<Doc> docList) throws Exception {
		documents = new ArrayList<Document>(docList.size());
		for (Doc doc : docList) {
			Document document = getFactory().makeDocument(doc);
			documents.add(document);
		}
		filterDocuments();
	}
	
	private void filterDocuments() throws Exception {
		Calendar now = getNowCalendar();
		Calendar parent = getParentWorkDayCalendar();
		// The three cut-offs are 10:00 today, 14:00 on the parent work day and 15:00 today.
		Calendar morning = createCalendar(now, 10, 0);
		Calendar parentNoon = createCalendar(parent, 14, 0);
		Calendar nowNoon = createCalendar(now, 15, 0);
		
		boolean afterNoonNow = now.getTime().after(nowNoon.getTime());
		
		for (Iterator<Document> it = getDocuments().iterator(); it.hasNext(); ) {
			Document document = it.next();			
			Date register = document.getAttributes().getRegisterDate();
			Date modify = document.getAttributes().getLastModifyDate();
			
			if (register == null) {
				// With no register date, the last modification date is used instead.
				register = modify;
			} else {
				String orgA = document.getAttributes().getOrg();
				String orgB = document.getAttributes().getOrgOwned();
				// When the organization equals the owning organization, the later of the register
				// and modify dates is used.
				if (orgA.equals(orgB)) {
					if (register.before(modify)) {
						register = modify;
					}
				}
			}
						
			// Anything registered after 10:00 today is dropped. For example, an item registered
			// today at 10:30 is removed, while one registered at 09:45 goes on to the next check.
			if (register.after(morning.getTime())) {
				if (getLogger().isDebugEnabled()) {
					getLogger().finest("ignore document " + document.getId() + " register " + 
				             register + " after " + morning.getTime());
				}
				removeDocument(it, document, "сегодняшняя корреспонденция, после 10:00 не обрабатывается");
				continue; 
			}
			
			// Items registered on or before 14:00 of the parent work day are always kept.
			boolean afterNoonParent = register.after(parentNoon.getTime());
			if (!afterNoonParent) {
				continue;
			}
			// Items registered after the parent day's 14:00 are kept only when the process runs
			// after 15:00 today. For example, on a Tuesday with Monday as the parent day, an item
			// registered Monday at 16:00 is dropped at 11:00 but kept at 16:00.
			if (afterNoonNow) {
				continue;
			}
			
			if (getLogger().isDebugEnabled()) {
				getLogger().finest("ignore document " + document.getId() + " register " + 
			             register + " after " + parentNoon.getTime() + 
			             " and before " + nowNoon.getTime());		
			}
			removeDocument(it, document, "корреспонденция, поступившая после вчерашнего полудня, утром не обрабатывается");
		}
	}
		
	private void removeDocument(Iterator<Document> iterator, Document document, String title) {
		// The iterator's own remove is used so the loop in filterDocuments can keep iterating.
		iterator.remove();								
		for (Iterator<Doc> it = docList.iterator(); it.hasNext(); ) {
  		Doc	doc = it.next();
  		// Every Doc whose database id equals the document's id gets a ProcessResult carrying the
  		// reason.
  		if (doc.getDBID() == document.getId()) {
  			ProcessResult result = new ProcessResult(doc, title);
  			ignoreList.add(result);
  		}		
  		}
	}
	
	/**
	 * get parent work day (by day):
	 * the date of the last notice created before today, if there is one,
	 * else the previous weekday
	 */
	private Date getParentWorkDay() throws Exception {
		Calendar calendar = getNowCalendar();
		Date parent = getLastDate();
		// With no earlier notice, the search steps back one day at a time, skipping Saturdays and
		// Sundays. Run on a Monday, it passes Sunday and Saturday and returns Friday at midnight.
		if (parent == null) {
			clearClock(calendar);
			do {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				int week = calendar.get(Calendar.DAY_OF_WEEK);
				if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
					continue;
				}
				break;
			} while (true);	
		} else {
			calendar.setTime(parent);
		}
		// The clock is cleared again so a date found by the query is also reduced to midnight.
		clearClock(calendar);
		getLogger().finest("find parent date: " + calendar.getTime());
		return calendar.getTime();
				
	}
	
	private Date getLastDate() throws SQLException {
		Calendar calendar = getNowCalendar();
		clearClock(calendar);
		Date now = calendar.getTime();
		// Finds the newest notice creation date before midnight today. The aggregate returns one
		// row, whose value is null when no such notice exists.
		String query =
			"select max(Doc.CreateDate) from Doc, DocType " +
			"where DocType.SystemName='NOTICEPUBLIC' and Doc.DocType=DocType.ID and " +
			    "Doc.CreateDate < ?";
		
	  if (getLogger().isDebugEnabled()) {
	  	getLogger().finest("query: " + query);
	  	getLogger().finest("date: " + now);	  	
	  }
		PreparedStatement stmt = Session.getCoreManager().getDBMS().prepareStatement(query);
		try {
			// The bound value is today at 00:00, so notices created today are excluded.
			stmt.setDate(1, new java.sql.Date(now.getTime()));
			ResultSet rs = stmt.executeQuery();
			try {
				Date find = null;
				if (rs.next()) {
					find = rs.getDate(1);
				}
				getLogger().finest("find query date: " + find);	
				return find;
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}		
	}
	
	private void clearClock(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	private Calendar getNowCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar;		
	}
	
	private Calendar getParentWorkDayCalendar() throws Exception {
		Date parent = getParentWorkDay();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parent);
		return calendar;
	}
	
	/**
	 * Returns a new calendar on the same day as the given one, set to hour:minute:00.000, and
	 * leaves the given calendar unchanged.
	 */
	private Calendar createCalendar(Calendar now, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now.getTime());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);		
		return calendar;		
	}

}
