package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderProvider extends Provider {

	/**
	 * Per-instance cache keyed by DB id. Entries never expire, and registerFolder overwrites
	 * existing ones.
	 */
	private Map<Integer, Folder> folders = new HashMap<Integer, Folder>();
	/**
	 * Used for timing only when debug level is on.
	 */
	private final transient Stopwatch watch = new Stopwatch();

	/**
	 * A folder is cached after its first load. An SQLException is rethrown as EDBObjectNotFound
	 * carrying the id.
	 */
	public Folder getFolder(DBMS dbms, int id) throws EDBException {
		Folder result = folders.get(id);
		if(result == null) {
			try {
				result = getFactory().<Folder>getDBMSObject(dbms, Folder.class, id);
				folders.put(id, result);
			} catch (SQLException ex) {
				throw new EDBObjectNotFound("Неверный ID папки (" + id + ')', ex);
			}
		}
		return result;
	}

    /**
     * Accepts '/' or '\' as separators. Text before the first separator is a local org system
     * name, and the rest is a path under that org's root. For example "Org1/In/Sub" looks up org
     * "Org1" and folder "In\Sub".
     */
    public Folder getFolderByName(DBMS dbms, String folderPath) throws SQLException {
        LocalOrg org = Session.getSession().getCurrentOrg();
        String nameToFind = folderPath.replace('/', '\\');
        int pos = nameToFind.indexOf("\\");
        if (pos != -1) {
            String orgName = nameToFind.substring(0, pos);
            org = new LocalOrgProvider().getLocalOrgBySystemName(dbms, orgName);
        }
        // With no separator pos is -1, so the whole string becomes the folder name under the
        // current org.
        String folderName = nameToFind.substring(pos + 1);
        Folder folder = org.getRootFolder().getSubFolder(folderName);
        if (folder == null) {
            throw new EDBObjectNotFound(folderName);
        }
        return folder;
    }

	/**
	 * Any failure is logged and an empty collection is returned, never null.
	 */
	public Collection<Doc> getDocuments(Folder folder) {

		Collection<Doc> result = new ArrayList<Doc>(1);
		try {	

			if (Msg.isDebugLevel()) {
				watch.start();
			}

			FolderSelectCriteria criteria = getFolderSelectCriteria(folder);
			result.addAll(criteria.getDocList());
			
			if(Msg.isDebugLevel()) {
				watch.stop();
				StringBuffer sb = new StringBuffer("getDocuments from folder \"").append(folder);
				sb.append("\" in ").append(watch);
				Msg.message(Msg.DEBUG, sb.toString());
			}
		} catch (final Exception ex) {
			Msg.logStackTrace(ex);
		}

		return result;
	}

	/**
	 * Recursive total over the folder and all its descendants. A folder whose count fails
	 * contributes 0.
	 */
	public int countNestedDocs(Folder folder) {
		int n = getDocCount(folder);
		for(Object f : folder.getSubFolders()) {
			n += countNestedDocs((Folder)f);
		}
		return n;
	}

	/**
	 * Returns 0 when counting fails; the error is logged.
	 */
	public synchronized int getDocCount(Folder folder) {
		
		if (Msg.isDebugLevel()) {
			watch.start();
		}
		
		int result = 0;
		try {
			result = getFolderSelectCriteria(folder).getDocCount();
		} catch (final Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, "updateDocCount(): " + ex);
		} finally {
			if (Msg.isDebugLevel()) {
				watch.stop();
				Msg.message(Msg.DEBUG, new StringBuffer("Folder.readDocCount(").append(this).append(")= ").append(watch).toString());
			}
		}
		return result;
	}

	public DocIterator getDocumentIterator(Folder folder) throws Exception {
		FolderSelectCriteria criteria = getFolderSelectCriteria(folder);
		return criteria.getDocIDIterator(false);
	}

	public FolderSelectCriteria getFolderSelectCriteria(Folder folder) throws SQLException {
		return new FolderSelectCriteria(folder);
	}
	
	/**
	 * Joins names from root to folder with '\'. For example, root "Org" with child "In" gives
	 * "Org\In". A null folder gives "".
	 */
	public String getPathFromFolder(IFolder fromFolder) {
		StringBuffer path = new StringBuffer(10);
		if(fromFolder != null) {
			String pathFromParentFolder = getPathFromFolder(fromFolder.getParentFolder());
			path.append(pathFromParentFolder);
			if(pathFromParentFolder.length() != 0) {
				path.append("\\");
			}
			path.append(fromFolder.getName());
		}
		return path.toString();
	}
	
	/**
	 * Searches for Folder by <i>originalPath</i> parameter. First element in the path
	 * must be equal to name of local organization root folder. Server
	 * configured as several local organizations supports this type of path 
	 * Each next element in the path can be equal to name of subfolder which
	 * was wanted for Folder can be located. Next element in the path 
	 * can be equal to name of sub-subfolder and so on. The last element of
	 * the path is equal to name of folder which we want to found
	 * Elements in path must be splited by character "\\".
	 * @param originalPath
	 * @return If the path is correct then return Folder object. Otherwise returns null
	 */
	public Folder getFolderFromPath(String originalPath) {
		// A null or empty path yields null without querying.
		if (originalPath == null || originalPath.length() == 0) {
			return null;
		}
		try {
			String path = replaceSeparator(originalPath);
			List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getAllLocalOrgsByUser(
					Session.getSession().getCurrentUser());
			for (LocalOrg localOrg : orgs) {
				Folder rootFolder = localOrg.getRootFolder();
				String name = rootFolder.getName();
				// A path with no '\' names the root folder itself.
				int index = path.indexOf("\\");
				String firstName = index < 0 ? path : path.substring(0, index);
				String nextPath = index < 0 ? null : path.substring(index + "\\".length());
				if (name.equals(firstName)) {
					// For example, "Root\A\B" with root "Root" searches for subfolder "A\B". The
					// first org whose root matches and contains it wins.
					Folder result = nextPath == null ? rootFolder : rootFolder.getSubFolder(nextPath);
					if (result != null) {
						return result;
					}
				}
			}
			return null;
		} catch (final Exception ex) {
			Msg.logStackTrace(ex);
			return null;
		}
	}
	
	/**
	 * Turns the platform file separator into '\'. Where File.separatorChar is already '\', the
	 * path is unchanged.
	 */
	private String replaceSeparator(String path) {
		char folderSeparator = "\\".charAt(0);
		return path.replace(File.separatorChar, folderSeparator);
	}

	/**
	 * Replaces any cached folder with the same DB id.
	 */
	public void registerFolder(Folder folder) {
		folders.put(folder.getDBID(), folder);
	}
	

}
