/*
 * Declares access changes for folders and for document types; both may throw SQLException.
 */
package com.priretec.courier.archive.move;

import java.sql.SQLException;

public interface AccessHelper extends Helper{

	void changeFolderAccess() throws SQLException;
	
	void changeDocTypeAccess() throws SQLException;

}
