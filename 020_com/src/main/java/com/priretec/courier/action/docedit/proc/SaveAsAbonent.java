/*
 * Creates or recreates a correspondent organisation in the system database from a registration
 * card. invoke works inside one transaction on the shared DBMS. It computes new IDs from the
 * current maxima and, if an organisation with the derived system name exists, deletes it with its
 * sign keys, crypto keys, network addresses and group links. It then inserts the organisation
 * under a new ID, with keys looked up from the card's signs and cryptoClient tables, an SMTP
 * address from ASP and the group named by NAME_U. getMaxID, getID, deleteFromTable and
 * insertInTable each run one prepared statement and turn any failure into SQLException, which
 * skips the commit.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.ui.MsgBox;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//Класс SaveAsAbonent, необходим для Регистрационных карт:
// происходит создание организации, её ключей подписи и шифрования, сетевого адреса и привязка к группе корреспондентов.
public class SaveAsAbonent extends AbstractEditProc {
	/**
	 * Every helper prepares its statements on this same object, the one invoke opens and closes
	 * the transaction on.
	 */
	protected DBMS db = DBMS.getSystemDBMS();

	public SaveAsAbonent() {
		super("Создание корреспондента по регистрационной карточке");
	}
	
	//метод создает организацию
	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String attName) {
		// Every step runs in one transaction: without the commit the close rolls back, so a failed
		// step deletes or changes nothing.
		try{
			db.openTransaction();
		} catch(SQLException e) {
			MsgBox.showErrorMessage("Ошибка при создании корреспондента по регистрационной карточке", e);
			return;
		}
		//создаем организацию
		try{
			//находим значения и запишем на таблицу
			int orgid = this.getMaxID("SELECT Max(Org.ID) FROM Org") + 1;
			// New IDs are the current maximum plus one; for example, a highest Org.ID of 41 gives
			// orgid 42. On an empty table MAX returns SQL NULL, which getInt reads as 0, so the
			// first ID is 1.
			int addressID = this.getMaxID("SELECT Max(NetworkAddress.ID) FROM NetworkAddress") + 1;
			boolean isExistOrg = false;
			// Same RRR-DDD-NNNNNN system name as in CreateCardRecord, so both actions address the
			// same organisation.
			String systemName =   new StringBuffer().append(StringTools.padLeft(dc.getField("REGION_S").getValue(),3,'0')).append("-")
																			.append(StringTools.padLeft(dc.getField("RAYON_S").getValue(),3,'0')).append("-")
																			.append(StringTools.padLeft(dc.getField("REGNUM_S").getValue(),6,'0')).toString();
			String name = dc.getField("NAME_S").getValue();
			// getID reads column 1 of the first row, so this SELECT * relies on ID being the first
			// column of Org. A result of -1 means no organisation has this system name.
			int existOrgId =  this.getID("SELECT * FROM Org WHERE SystemName=?", systemName);
			if (existOrgId != -1) {
				  isExistOrg = true;
   		    }
			// An existing organisation is removed and inserted again under the new orgid rather
			// than updated, so its rows in the related tables must be deleted too, as the next
			// steps do.
			if (isExistOrg) this.deleteFromTable("Org", "ID", existOrgId);
			// Only SystemName and Name are bound as parameters; the ID and the fixed flag values
			// are written into the SQL text.
			this.insertInTable(new StringBuffer().append("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, UsesThickClient, UsesThinClient, SendDocLog, BlockAllDocumentsTransferDirection) VALUES ")
					.append("(").append(orgid).append(",").append("?").append(",").append("?").append(", 1, true, false, true, 0").append(")").toString(), systemName, name);
			
			//ключи подписи
			if (isExistOrg) this.deleteFromTable("OrgSignKeys", "Org", existOrgId);
			IDocTable docsignstable = dc.getTable("signs");
			ITableRow rows;
			int rowCount = docsignstable.getRowCount();
			for (int i=0; i<rowCount; i++){
				 rows = docsignstable.getRow(i);
				 String signlevel = (String) rows.getValue("SignLevel");
				 String signkey = (String) rows.getValue("SignKey");
				 // When no row matches, getID returns -1 and the row is skipped.
				 int signlevelID = this.getID("SELECT ID FROM SignLevel WHERE Name=?", signlevel);
				 int signkeyID = this.getID("SELECT ID FROM SignKey WHERE PublicKeyRef=?", signkey);
				 if (signlevelID == -1 || signkeyID == -1) continue;
			     this.insertInTable(new StringBuffer().append("INSERT INTO OrgSignKeys (Org, SignLevel, SignKey) VALUES ")
			    		              .append("("). append(orgid).append(",").append(signlevelID).append(",").append(signkeyID).append(")").toString()); 
			}		
			
			 //создание криптоключей
			if (isExistOrg) this.deleteFromTable("OrgCryptoKeys", "Org", existOrgId);
		    IDocTable docCryptotable = dc.getTable("cryptoClient");
		    rowCount = docCryptotable.getRowCount();
			for (int i=0; i<rowCount; i++){	
				rows = docCryptotable.getRow(i);
			    String cryptokey = (String) rows.getValue("CryptoKey");
			    // Crypto keys with no matching PublicKeyRef are skipped, the same way as sign
			    // keys.
			    int cryptokeyID = this.getID("SELECT ID FROM CryptoKey WHERE PublicKeyRef=?", cryptokey);
			    if (cryptokeyID == -1) continue;
			    this.insertInTable(new StringBuffer().append("INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES ")
	           	              .append("("). append(cryptokeyID).append(",").append(orgid).append(")").toString());
			}
					 
			if (isExistOrg) this.deleteFromTable("NetworkAddress", "Org", existOrgId);
			// сетевой адрес
			String address = dc.getField("ASP").getValue();
			// Takes the ID from the first row of networks of type SMTP; if there is none, getID
			// yields -1.
			int networkID = this.getID("SELECT ID FROM TransportNetwork WHERE TypeName='SMTP'");
			this.insertInTable(new StringBuffer().append("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (")
					                .append(addressID).append(",").append(orgid).append(",").append(networkID).append(",").append("?").append(")").toString(), address);
	
			//группа
			if (isExistOrg) this.deleteFromTable("AbonentGroupOrgs", "Org", existOrgId);
			//находим значения и запишем на таблицу
			String name_u = dc.getField("NAME_U").getValue();
			// This inner catch keeps a failed group lookup or insert from reaching the outer
			// catch, so commitTransaction below still runs.
			try {
				 int groupid = this.getID("SELECT ID FROM AbonentGroup WHERE Name=?", name_u);
			     this.insertInTable(new StringBuffer().append("INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES ")
			    		                 .append("("). append(groupid).append(",").append(orgid).append(")").toString());
			} catch (Exception e) {
   			   // в случае ошибки оставляем корреспондента без группы
			}
			// The commit is reached only if every earlier step succeeded. Any SQLException from
			// the helpers jumps to the catch, which shows the error, and closeTransaction still
			// runs in finally.
			db.commitTransaction();
		} catch(Exception e) {
			MsgBox.showErrorMessage("Ошибка при создании корреспондента по регистрационной карточке", e);
		} finally {
			try {
				db.closeTransaction();
			} catch(SQLException e) {
				MsgBox.showErrorMessage("Ошибка при создании корреспондента по регистрационной карточке", e);
			}
		}
	}
	
	//метод находит возвращает максимальный ID
	private int getMaxID(String query) throws SQLException{
		// The value 1 remains only if the query returns no row; a MAX aggregate returns one row,
		// which holds NULL on an empty table.
		int maxid = 1;
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		
		try{
			rs = stmt.executeQuery();
			
			if (rs.next()){
				maxid = rs.getInt(1);
			}
		}catch (Exception e){
			// Any failure, SQLException included, is rethrown as a new SQLException without a
			// message or cause; finally still closes the result set and the statement.
			throw new SQLException();
		}finally{
			if (rs!=null) rs.close();
			
			stmt.close();
		}
		
		return maxid;
	}
	
	//метод возвращает ID
	private int getID(String query, String... params) throws SQLException{
		// Returns column 1 of the first row, or -1 when the query returns no rows; any later rows
		// are ignored.
		int id = -1;
		PreparedStatement stmt = db.prepareStatement(query);
		ResultSet rs = null;
		
		try{
			// значения передаются как параметры запроса
			for (int i=0; i<params.length; i++){
				// JDBC parameter indexes start at 1, so params[0] binds to the first question
				// mark.
				stmt.setString(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			
			if (rs.next()){
				id = rs.getInt(1);
			}
		}catch (Exception e){
			throw new SQLException();
		}finally{
			if (rs!=null) rs.close();
			
			stmt.close();
		}
		
		return id;
	}
	
	protected void deleteFromTable(String tableName, String field, int value) throws SQLException{
		// Table, field and value are concatenated into the SQL text; invoke passes fixed table and
		// column names and an int ID.
		PreparedStatement stmt = db.prepareStatement(
				                                      new StringBuffer().append("DELETE FROM ").append(tableName).
				                                                                               append(" WHERE ").append(field).
				                                                                               append("=").append(value).toString());
		try{
			stmt.executeUpdate();
		}catch (Exception e){
			throw new SQLException();
		}finally{
			stmt.close();
		}
	}
	
	/**
	 * Binds each param in order to the query's placeholders. A count that does not match the
	 * question marks makes the statement fail, and that failure is rethrown as SQLException.
	 */
	private void insertInTable(String query, String... params) throws SQLException{
		PreparedStatement stmt = db.prepareStatement(query);
		
		try{
			// значения передаются как параметры запроса
			for (int i=0; i<params.length; i++){
				stmt.setString(i + 1, params[i]);
			}
			stmt.executeUpdate();
		}catch (Exception e){
			throw new SQLException();
		}finally{
			stmt.close();
		}
	}

    /**
     * Looks up the organisation by system name through the session's org manager. On
     * EDBObjectNotFound, a new ExternalOrg is built with the given name and exchange agreement,
     * and with the thick-client and send-log flags set. An existing organisation only has its name
     * replaced. In both cases the organisation is saved and returned.
     */
    public ExternalOrg getExternalOrg(String nameCorrespondent, ExchangeAgreement localOrgExchange,
                                      String systemNameCorrespondent) throws SQLException {

        ExternalOrg org;

        try {
            org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameCorrespondent);
        } catch (EDBObjectNotFound ex) {
            org = null;
        }

        if (org == null) {
            org = new ExternalOrg();
            org.setSystemName(systemNameCorrespondent);
            org.setName(nameCorrespondent);
            org.setUsesThickClient(true);
            org.setExchangeAgreement(localOrgExchange);
            org.setSendDocLog(true);
        } else {
            // The comparison skips setName when the stored name is already equal; save still runs
            // either way.
            if (!nameCorrespondent.equals(org.getName())) {
                org.setName(nameCorrespondent);
            }
        }

        Session.getCoreManager().save(org);

        return org;
    }
}
