/*
 * Builds a query filter that selects unsigned documents of the DOCLOG type in an organization's
 * default folder which have a destination row for the given recipient. getSelectQuery appends
 * three placeholders, and setWhereValues binds them in the same order: folder ID, type name,
 * recipient ID.
 */
package com.priretec.courier.doc.results;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
* Условие отбора неподписанных документов-логгеров в папке организации, адресованных получателю
*/
public class DocLogSelectCondition implements IDocSelectCondition {
	/** Папка организации по умолчанию */
    private Folder folder;
	/** Получатель */
	private final Org dest;

	public DocLogSelectCondition(LocalOrg org, Org dest) {
    	this.folder = org.getDefaultFolder();
    	this.dest = dest;
    }

	/**
	* Дополняет запрос условиями отбора документов-логгеров
	*/
    public String getSelectQuery(String baseQuery) {
        // The appended text begins with AND, so baseQuery must already contain a WHERE clause.
        StringBuffer sb = new StringBuffer(baseQuery);
        // папка, тип
        sb.append(" AND Doc.Folder=? "
                 +"AND Doc.Signed=0 "
                 +"AND DocType.SystemName=? "
        );
		// по адресату
		sb.append("AND ");
		// EXISTS matches a document once, however many destination rows it has for the recipient.
		sb.append("EXISTS ");
		sb.append("(SELECT Destination.Doc FROM Destination ");
		sb.append("WHERE Destination.Doc=Doc.ID AND Destination.Org=?)");
        return sb.toString();
    }

    /**
     * Binding starts at the given index; for start=3, indices 3, 4 and 5 are set and 6 is returned
     * for the next condition.
     */
    public int setWhereValues(PreparedStatement stmt, int start) throws SQLException {
    	int index=start;
    	stmt.setInt(index++, folder.getDBID());
        stmt.setString(index++, DocLog.DOC_TYPE);
        // ID получателя
		stmt.setInt(index++, dest.getDBID());
        return index;
    }
}
