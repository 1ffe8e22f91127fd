/*
 * Wraps folder, folder-type and root-folder access over three providers and batches folder change
 * notifications. Notifications go through fireFolderContentChanged to every FolderChangeListener
 * in the shared ListenerManager, including one this manager registers for itself. While the
 * adjusting flag is on, that listener records each folder whose event arrives in changeFolders.
 * Turning the flag off then fires one more event per recorded folder. Calls that take a DBMS use
 * that connection, and the rest use getDBMS().
 */
package com.priretec.courier.manager;

import com.priretec.courier.basic.FolderTypes;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.manager.provider.FolderProvider;
import com.priretec.courier.manager.provider.FolderTypeProvider;
import com.priretec.courier.manager.provider.RootFolderProvider;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FolderManager extends Manager {

	private FolderTypeProvider folderTypeProvider;
	private FolderProvider folderProvider;
	private RootFolderProvider rootFolderProvider;
	private final ListenerManager listenerManager;
	/**
	 * Volatile so that getValueIsAdjusting sees the latest value without locking; writes happen
	 * under both lockObj and the changeFolders monitor.
	 */
	private volatile boolean isAdjusting = false;
	/**
	 * Being a set, it keeps a folder only once however many events arrive for it while adjusting.
	 */
	protected Set<Folder> changeFolders;
	/**
	 * Serializes setValueIsAdjusting calls, so a flag change and its replay of recorded folders
	 * finish before another change begins.
	 */
	private Lock lockObj = new ReentrantLock();

	FolderManager(ListenerManager listenerManager) {
		this.listenerManager = listenerManager;
		folderTypeProvider = new FolderTypeProvider();
		folderProvider = new FolderProvider();
		rootFolderProvider = new RootFolderProvider(folderProvider);
		changeFolders = Collections.synchronizedSet(new HashSet<Folder>());
		// Receives every event fired through fireFolderContentChanged, including those fired while
		// adjusting.
		listenerManager.add(FolderChangeListener.class, new FolderChangeListener() {
			@Override
			public void folderContentChanged(FolderChangeEvent evt) {
				// The flag check and the add share the monitor that setValueIsAdjusting holds
				// while it flips the flag and takes its snapshot. An event is therefore either
				// recorded before the snapshot or arrives after the flag is off, and none falls
				// between the two.
				synchronized (changeFolders) {
					if (getValueIsAdjusting()) {
						changeFolders.add((Folder) evt.getSource());
					}
				}
			}
		});
	}

	// FOLDER TYPES
	public List<FolderType> getFolderTypeList() throws EDBException {
		return folderTypeProvider.getFolderTypeList(getDBMS());
	}

	public FolderType getFolderType(int id) throws SQLException {
		return folderTypeProvider.getFolderType(getDBMS(), id);
	}

	public FolderType getFolderTypeBySystemName(String sysname) throws SQLException {
		return folderTypeProvider.getFolderTypeBySystemName(getDBMS(), sysname);
	}

	public FolderType getFolderTypeBySystemName(FolderTypes type) throws SQLException {
		return folderTypeProvider.getFolderTypeBySystemName(getDBMS(), type);
	}

	// FOLDERS
	public Folder getFolder(int id) throws EDBException {
		return folderProvider.getFolder(getDBMS(), id);
	}

	public Folder getFolderByName(String fName) throws SQLException {
		return folderProvider.getFolderByName(getDBMS(), fName);
	}

	/**
	 * Удаляет все списки доступа для указанной группы
	 * 
	 * @param group
	 *            Группа, для которой нужно удалить списки доступа
	 * @throws SQLException
	 */
	public void deleteACL(UserGroup group) throws SQLException {
		// Done by saving an access list built from an empty list for the group, not by a separate
		// delete call.
		FolderACL acl = new FolderACL(new ArrayList<>(1));
		acl.save(getDBMS(), group);
	}

	public RootFolder getRootFolder(int id) throws SQLException {
		return rootFolderProvider.getRootFolder(getDBMS(), id);
	}

	/**
	 * The overloads taking a DBMS let callers supply a connection other than getDBMS().
	 */
	public RootFolder getRootFolder(DBMS dbms, int id) throws SQLException {
		return rootFolderProvider.getRootFolder(dbms, id);
	}

	public void loadSubFolders(RootFolder rootFolder) throws SQLException {
		rootFolderProvider.loadSubFolders(getDBMS(), rootFolder);
	}

	public void loadSubFolders(DBMS dbms, RootFolder rootFolder) throws SQLException {
		rootFolderProvider.loadSubFolders(dbms, rootFolder);
	}

	/**
	 * Сохраняет подпапки корневой папки в базу данных.
	 * 
	 * @param rootFolder
	 * 
	 * @throws Exception
	 */
	public void saveFolders(RootFolder rootFolder) throws Exception {
		// Same provider call as saveSubFolders(DBMS, RootFolder), but on getDBMS() and declared to
		// throw Exception.
		rootFolderProvider.saveSubFolders(getDBMS(), rootFolder);
	}

	public int countNestedDocs(Folder folder) {
		return folderProvider.countNestedDocs(folder);
	}

	public int getDocCount(Folder folder) {
		return folderProvider.getDocCount(folder);
	}

	public Collection<Doc> getDocuments(Folder folder) {
		return folderProvider.getDocuments(folder);
	}

	/**
	 * возвращает итератор по документам папки.
	 * 
	 * @return
	 * @throws Exception
	 */
	public DocIterator getDocumentIterator(Folder folder) throws Exception {
		return folderProvider.getDocumentIterator(folder);
	}

	public FolderSelectCriteria getFolderSelectCriteria(Folder folder) throws SQLException {
		return folderProvider.getFolderSelectCriteria(folder);
	}

	public String getPathFromFolder(IFolder fromFolder) {
		return folderProvider.getPathFromFolder(fromFolder);
	}

	public Folder getFolderFromPath(String originalPath) {
		return folderProvider.getFolderFromPath(originalPath);
	}

	/**
	 * Пересчитывает индексы папок после изменения порядка их следования.
	 * 
	 * @param rootFolder
	 *            корневая папка, по которой нужно пересчитать
	 */
	public void changeIndexes(RootFolder rootFolder) {
		rootFolderProvider.changeIndexes(rootFolder);
	}

	public void saveSubFolders(DBMS dbms, RootFolder rootFolder) throws SQLException {
		rootFolderProvider.saveSubFolders(dbms, rootFolder);
	}

	/**
	 * Listeners run synchronously on the caller's thread in the order getListeners returns them,
	 * and an exception from one stops the rest.
	 */
	public void fireFolderContentChanged(FolderChangeEvent e) {
		FolderChangeListener[] listeners = listenerManager.getListeners(FolderChangeListener.class);
		for (FolderChangeListener listener : listeners) {
			listener.folderContentChanged(e);
		}
	}

	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		lockObj.lock();
		try {
			// Setting the current value again does nothing: the set is neither cleared nor
			// replayed.
			if (this.isAdjusting != valueIsAdjusting) {
				List<Folder> snapshot = null;
				synchronized (changeFolders) {
					this.isAdjusting = valueIsAdjusting;
					// Switching on starts a fresh batch by discarding folders left from the
					// previous one.
					if (this.isAdjusting) {
						changeFolders.clear();
					} else {
						// The snapshot is copied under the monitor but fired outside it, so other
						// threads delivering events are not blocked while listeners run. The set
						// itself is emptied only at the next switch to true.
						snapshot = new ArrayList<>(changeFolders);
					}
				}
				if (snapshot != null) {
					// For example, two events for folder A and one for folder B while adjusting
					// replay as one event for A and one for B.
					for (Folder changedFolder : snapshot) {
						fireFolderContentChanged(changedFolder);
					}
				}
			}
		} finally {
			lockObj.unlock();
		}
	}

	/**
	 * Метод перемещает в папку target документы, перечисленные в
	 * docIterator.
	 * 
	 * @param executeLeave
	 *            признак "нужно ли выполнить Выход текущей папки, перед
	 *            перерегистрацией документа".
	 * @param executeEnter
	 *            признак "нужно ли выполнить Вход в папку".
	 */
	public List<ProcessResult> moveDocs(Folder target, boolean executeLeave, boolean executeEnter, IProgressIndicator pi, DocIterator docIterator) throws Exception {
		// MoveDoc is built with false as its second argument, the leave and enter steps follow the
		// two flags, and the result list comes straight from execute.
		MoveDoc mover = new MoveDoc(target, false);
		mover.setExecuteLeave(executeLeave);
		mover.setExecuteEnter(executeEnter);
		return mover.execute(pi, docIterator);
	}

	public boolean getValueIsAdjusting() {
		return isAdjusting;
	}

	public void fireFolderContentChanged(Folder changedFolder) {
		if (changedFolder != null) {
			// Null folders are ignored, and the event carries the current adjusting flag so that
			// listeners can recognise changes made during a batch.
			fireFolderContentChanged(new FolderChangeEvent(changedFolder, true, getValueIsAdjusting()));
		}
	}

	/**
	 * Оповещает слушателей об изменении содержимого папки.
	 * 
	 * @param changedFolder
	 *            Папка-источник.
	 * @param doc
	 *            Документ, который был найден в папке.
	 * @param actionID
	 *            идентификатор действия.
	 */
	public void fireFolderContentChanged(Folder changedFolder, Doc doc, int actionID) {
		// Like the overload above, but the event also names the document and the action; null
		// folders are likewise ignored.
		if (changedFolder != null) {
			fireFolderContentChanged(new FolderChangeEvent(changedFolder, actionID, doc, false, getValueIsAdjusting()));
		}
	}
}
