/*
 * Registers employer organisations in the correspondent database and writes per-organisation setup
 * commands into batch files under C:\CSCP. One pass runs over the current organisation's external
 * orgs. It ensures an 'УПФР' abonent group and recipient list exist, adds a group and a list named
 * after each org, and appends its folder and user commands to add_ypfr.bat. A second pass runs
 * over NEWCLIENT documents in modify-date order. For each, it inserts or updates an Org row,
 * rebuilds its key, network-address and group links, appends to add_str.bat, and resyncs the
 * Counters table. Every statement goes through the static helpers at the bottom, which share the
 * DBMS taken from the session.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;
import ru.priretec.pens.PfrDocType;

/**
 * Runs as a CourierCoreTask. All database work happens in run(), and progress and cancellation are
 * reported through the dialog passed in.
 */
public class AddInsurers extends CourierCoreTask{
	
	/**
	 * Supplies the parent component for every message dialog shown at the end of run().
	 */
	private final IActionAccess acc;
	/**
	 * Sized to the NEWCLIENT document count, advanced once per document, and polled for
	 * cancellation after each document.
	 */
	private final ProgressDialog dlg;
	private static final String DESCRIPTION = "Добавление страхователей в корреспонденты";
	// Запросы
	private static final String QUERY_MAX_ID = "SELECT Max(AbonentGroup.ID) FROM AbonentGroup";
	/**
	 * Takes a group ID, then an org DBID, through insertInLinkTable.
	 */
	private static final String QUERY_ABONENT ="INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (?,?)";
	private static final String QUERY_RECIPIENT_MAX_ID = "SELECT Max(RecipientList.ID) FROM RecipientList";
	/**
	 * Takes a recipient-list ID, then an abonent-group ID, through insertInLinkTable.
	 */
	private static final String QUERY_RECIPIENT_LIST_ORGS = "INSERT INTO RecipientListOrgs (RecipientList, AbonentGroup) VALUES (?,?)";			

	
	public AddInsurers(IActionAccess acc, ProgressDialog dlg) {
		super("Добавление страхователей в корреспонденты");
		this.acc = acc;
		this.dlg = dlg;
	}

    @Override
	public void run(){
		
		//Запрос на изменение базы данных
		StringBuffer sqlQuerry = new StringBuffer();
		// Shared by both batch-file writers. Each write opens a fresh appending writer and closes
		// it in its own finally.
		PrintWriter print_write = null;
		
		try{
			Log.info("Старт Добавления cтрахователей в корреспонденты");
				
			// If this directory is missing, the run stops here with only a log entry: nothing is
			// written to the database and no dialog is shown.
			File dir = new File("C:\\CSCP");
	
			if (!dir.exists()) {
				Log.error("Не установлен CSCP "+dir);
				return;
			}
			
			//Получаем свойства организации
			LocalOrg localOrg = Session.getSession().getCurrentOrg();
			// The same org list feeds the УПФР group membership, the per-org groups and lists, and
			// the add_ypfr.bat entries.
			List<ExternalOrg> orgs = Session.getCoreManager().getOrgManager().getExternalOrgs(localOrg);
			
            //Получаем подключение к БД
            DBMS db = Session.getCoreManager().getDBMS();
            //------Группа корреспондентов--------
            //Получаем последний индекс группы корреспондентов
			int abonentGroupId = getMaxID(db,QUERY_MAX_ID) + 1;

            //Проверяем наличие группы корреспондентов с этим именем
			int existAbonentGroupId = getID(db,"SELECT ID FROM AbonentGroup WHERE Name='УПФР'");
			//если группа с этим именем не существует, то добавляем
			if( existAbonentGroupId == -1 ){
				// The ID is concatenated and the name is a literal, so this INSERT binds no
				// parameters.
				String querryAbonentGroup = "INSERT INTO AbonentGroup (ID, Name) VALUES ("+abonentGroupId+",'УПФР')";
                insertInTable(db,querryAbonentGroup);

                // Members are linked only when the group is newly created. An existing УПФР group
                // keeps its current membership.
                for (Org org : orgs) {
                    // org.getDBID() is the Org row ID stored in the link table.
                    insertInLinkTable(db, abonentGroupId, org.getDBID(), QUERY_ABONENT);
                }
            }

            //-------Список корреспондентов---------
            //Получаем последний индекс списка корреспондентов
            int recipientListId = getMaxID(db,QUERY_RECIPIENT_MAX_ID) + 1;

            //Проверяем наличие списка с именем "УПФР"
			int existRecipientListId = getID(db,"SELECT ID FROM RecipientList WHERE Name='УПФР'");
			//если список с именем "УПФР" не существует, то добавляем его
			if( existRecipientListId == -1 ){
				// Same ID scheme as the group above: maximum plus one, with later per-org lists
				// continuing from it.
				String querryRecipientList = "INSERT INTO RecipientList (ID, Name, ToAll) VALUES "+
                                                "(" + recipientListId + ",'УПФР', false)";
                insertInTable(db,querryRecipientList);
				// The new list is linked to the existing УПФР group, or to the one inserted above.
				insertInLinkTable(db, recipientListId, existAbonentGroupId != -1 ? existAbonentGroupId : abonentGroupId, QUERY_RECIPIENT_LIST_ORGS);
            }
            //------ОПФР--------
            //Получаем последнее значение ID ОПФР
            int sosId = getMaxID(db,"SELECT Max(ID) FROM qref_SOS WHERE SystemName='Priretec'");

            //Добавляем из списка корреспондентов отсутствующих в группе и списке корреспондентов
            for( Org org : orgs){
				//Проверяем существует ли корреспондент с таким именем в группе
				int orgId = getID(db,"SELECT ID FROM AbonentGroup WHERE Name=?", org.getName());
				//Если не существует
				if( orgId == -1 ){
					//----Добавление в группу корреспондентов
					//Учитываем, что это значение должно быть уникальным
					abonentGroupId = abonentGroupId + 1;
					//Запрос который нужно отправить на добавление
					String querryAbonentGroup;
					// Only the name is bound. The ID is concatenated from the running counter.
					querryAbonentGroup = "INSERT INTO AbonentGroup (ID, Name) VALUES ("+abonentGroupId+",?)";
                    insertInTable(db,querryAbonentGroup, org.getName());
                }
                //Проверяем существует ли корреспондент с таким именем в списке
				int orgListId = getID(db,"SELECT ID FROM RecipientList WHERE Name=?", org.getName());
                //Если не существует
                if( orgListId == -1 ){
                	//----Добавление в список корреспондентов
                    //Учитываем, что это значение должно быть уникальным
                    recipientListId = recipientListId + 1;
                    //Запрос который нужно отправить на добавление
                    String querryRecipientList;
                    // The list ID comes from the running counter, and the org name is bound as the
                    // single parameter.
                    querryRecipientList= "INSERT INTO RecipientList (ID, Name, ToAll) VALUES "+
                                                    "(" + recipientListId + ",?, false)";

                    //Добавляем сами строки в таблицу
                    insertInTable(db,querryRecipientList, org.getName());
                    // Links the new list to the group just inserted for this org, or to the one
                    // that already carried its name. When both group and list already exist,
                    // nothing is linked.
                    insertInLinkTable(db, recipientListId, orgId == -1 ? abonentGroupId : orgId, QUERY_RECIPIENT_LIST_ORGS);
                }

                //---Генерация файла (дописывается в конец)
                if (isBatchText(org.getSystemName())) {
                try {
                    // Opened in append mode, so entries from earlier runs stay in the file.
                    File filewrite = new File(dir, "add_ypfr.bat");
                    print_write =
                                    new PrintWriter(
                                                    new OutputStreamWriter(new FileOutputStream(filewrite,
                                                                    true)));

					// The password argument is the text after the last '-' in the system name,
					// left-padded with '0' to two characters. A name without '-' uses the whole
					// name.
					print_write.write( 
							  "SET ROUTE=ROUTE\n"
							+ "SET BANK=UDC\n\n"
							
							+ "if not exist %ROUTE%"
							+ " md %ROUTE%\n"
							+ "md %ROUTE%\\"+ org.getSystemName()+ "\n"
							+ "md %ROUTE%\\"+ org.getSystemName()+ "\\%BANK%\n"
							+ "md %ROUTE%\\"+ org.getSystemName()+ "\\%BANK%\\TMP\n"
							
							+ "if not exist %ROUTE%\\%BANK% md %ROUTE%\\%BANK%\n"
							+ "md %ROUTE%\\%BANK%\\"+ org.getSystemName()+ "\n"
							+ "md %ROUTE%\\%BANK%\\"+ org.getSystemName()+ "\\TMP\n"
							+"\n"
							+"call usermanager.bat a "
							+ org.getSystemName()+" "
							//Пароль - последняя часть системного имени, дополненная нулями до двух символов
							+ StringTools.padLeft(org.getSystemName().substring(org.getSystemName().lastIndexOf("-")+1), 2, '0')+"\n\n");
				}
				catch (IOException e) {
					// The IOException reaches the outer catch, which logs it and shows it in an
					// error dialog, ending the run.
					throw e;
				}
				finally 
				{ if (print_write != null)
					print_write.close();
				}
                } else {
                    Log.error("Недопустимые символы в системном имени " + org.getSystemName());
                }
            }
            
			//Отбираем все письма о новых клиентах из реестра
			List<Doc> docsList = getDocsByDocType();

			//Инициализируем диалог прогресса
			this.dlg.setSize(docsList.size());
			
			// Counts processed documents and is pushed to the dialog at the start of each one.
			int progress = 0;

			//Создаем мапу с ключем уникальным состоящим из даты последней модификации и 
			//уникального номера в базе 
			List<Doc> sortedDocsList = new ArrayList<>();
			// The key is a 14-digit timestamp followed by the DBID. Sorting the keys as text
			// orders documents by modify time, with timestamps down to the second. Within one
			// second the DBIDs compare as text, so a DBID of 12 sorts before 5.
			Map<String, Doc> docsListMap = new HashMap<>();
			// Fixed-width pattern, so the DBID always starts at the 15th character of each key.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
			for(Doc doc : docsList){
				// Two documents yielding the same key keep only the last one put.
				docsListMap.put(dateformat.format(doc.getLastModifyDate())+doc.getDBID(),doc);
			}

			//Сортируем получившиеся уникальные ключи
			Set<String> keyset  = docsListMap.keySet();
			// Sized to the document count, one slot per collected key.
			String[] tempKey = new String[docsList.size()];
			Iterator<String> it = keyset.iterator();
			int id = 0;
			while(it.hasNext()){
				tempKey[id] = it.next();
				id++;
			}
			// Fixes the processing order used by the loop below.
			Arrays.sort(tempKey);

			//Собираем документы в порядке отсортированных ключей
			for( String aTempKey : tempKey){
				// Rebuilds the document list in sorted key order.
				sortedDocsList.add(docsListMap.get(aTempKey));
			}

			//Очередные свободные ID организации и сетевого адреса
			int orgId = getMaxID(db,"SELECT Max(Org.ID) FROM Org") + 1;
			// The first free Org and NetworkAddress IDs are each taken once, then advanced in the
			// finally block of every document.
			int networkAddressID = getMaxID(db,"SELECT Max(NetworkAddress.ID) FROM NetworkAddress") + 1;
	
			//Для каждого документа
			for(Doc doc : sortedDocsList){
				// Incremented before use, so the dialog shows 1 for the first document.
				progress++;
				this.dlg.setProgress(progress);
				// Формирование поля Org.SystemName
				String regnum = doc.getContent().getField("REGION_S").getValue();
				// REGION_S, RAYON_S and REGNUM_S are joined with '-' after padding to 3, 3 and 6
				// characters. Region 7, district 12 and number 345 give 007-012-000345. This
				// string is both Org.SystemName and the batch-file folder name.
				regnum = StringTools.padLeft(regnum, 3, '0') + "-";
				regnum += StringTools.padLeft(doc.getContent().getField("RAYON_S").getValue(), 3, '0') + "-";
				regnum += StringTools.padLeft(doc.getContent().getField("REGNUM_S").getValue(), 6, '0');
	
				// Формирование поля Org.Name
				String orgName = doc.getContent().getField("NAME_S").getValue();
	
				//Проверяем добавлено ли данное предприятие в базу
				int prevOrgID = getID(db,"SELECT * FROM Org WHERE SystemName=?", regnum);
				// Saves the next free ID, since orgId is replaced by the existing org's ID on the
				// update path and restored from this copy in the finally block.
				int nextOrgId = orgId;
				boolean updateBool = false;
				if (prevOrgID != -1){
					// Предприятие есть в базе
					// Заносим редактируемый объект в базу cо старым ID
					orgId = prevOrgID;
					updateBool = true;
					// The buffer is shared across documents, so it is emptied before each
					// statement is built.
					sqlQuerry.delete(0, sqlQuerry.length());
					sqlQuerry.append("UPDATE Org SET")
							.append(" SystemName=?,")
							.append(" Name=?,")
							.append(" ExchangeAgreement=1, UsesThickClient=true, UsesThinClient=false, SendDocLog=true, BlockAllDocumentsTransferDirection=0")
							.append(" WHERE ID=")
							.append(prevOrgID);
					// Binds regnum and the org name to the two placeholders in SET. The ID is
					// concatenated into WHERE.
					insertInTable(db,sqlQuerry.toString(), regnum, orgName);	
				}
				else{
					//Предприятия не оказалось в базе		
					insertInTable(db,"INSERT INTO Org ("
							+"ID,"
							+" SystemName,"
							+" Name,"
							+" ExchangeAgreement, UsesThickClient, UsesThinClient, SendDocLog, BlockAllDocumentsTransferDirection)"
							+" VALUES ("
							+ orgId +","
							+ "?,"
							+ "?,"
							+ " 1, true, false, true, 0)", regnum, orgName);	
				}
				
				// Заполнение qref_OrgPFR
				int qrefOrgPfrId = getID(db,"SELECT ID FROM qref_OrgPFR WHERE ORG_ID=" + orgId);
				// At most one qref_OrgPFR row is added per org. Orgs that already have one keep
				// their SOS_ID unchanged.
				if (qrefOrgPfrId == -1){
					// The query has no MAX, so getMaxID scans every row and keeps the largest ID.
					// An empty table yields 1, so the first row gets ID 2.
					qrefOrgPfrId = getMaxID(db,"SELECT ID FROM qref_OrgPFR");
					sqlQuerry.delete(0, sqlQuerry.length());
					sqlQuerry.append("INSERT INTO qref_OrgPFR (ID, ORG_ID, SOS_ID) VALUES(")
					.append(qrefOrgPfrId + 1).append(", ")
					.append(orgId).append(", ")
					.append(sosId).append(")");
					// All values are concatenated, so no parameters are bound.
					insertInTable(db,sqlQuerry.toString());
				}

				if (updateBool){
					// For an existing org, its sign-key links are removed first, so the table then
					// holds only the keys listed in this document. A new org has none to remove.
					deleteFromTable(db,"OrgSignKeys", "Org", prevOrgID);
				}
				
				IDocTable documentTable = doc.getContent().getTable("signs");
				int signsTableSize = documentTable.getRowCount();
				
				//Цикл для всех подписей документа
				for(int i = 0; i < signsTableSize; i ++ ){
					ITableRow row = documentTable.getRow(i);
					// The values are cast to String, so each row's SignLevel and SignKey must hold
					// strings.
					String signLevel = (String) row.getValue("SignLevel");
					String signKey = (String) row.getValue("SignKey");
	
					// Ищем уровень подписи
					int signLevelID = getID(db,"SELECT ID FROM SignLevel WHERE Name=?", signLevel);
	
					// Ищем ключ подписи
					int crSKID = getID(db,"SELECT ID FROM SignKey WHERE PublicKeyRef=?", signKey);
					// A row whose level name or public key reference is not in the database is
					// logged and skipped. The org's other signatures are still added.
					if (signLevelID == -1 || crSKID == -1) {
						Log.error("Не найден уровень подписи или ключ: " + signLevel + " " + signKey);
						continue;
					}
	
					insertInTable(db,"INSERT INTO OrgSignKeys (Org, SignLevel, SignKey) VALUES ("
									+ orgId  + ","
									+ signLevelID  + ","
									+ crSKID + ")");
				}

				if (updateBool){
					// Same replace-all rule as for sign keys: the document's cryptoClient table
					// becomes the org's full set of crypto keys.
					deleteFromTable(db,"OrgCryptoKeys", "Org", prevOrgID);
				}
							
				//Заполняем таблицу ключей шифрования клиента				
				documentTable = doc.getContent().getTable("cryptoClient");
				signsTableSize = documentTable.getRowCount();
				for(int i = 0; i < signsTableSize; i ++ ){
					ITableRow row = documentTable.getRow(i);
					
					String signKey = (String) row.getValue("CryptoKey");
					
					int crSKID = getID(db,"SELECT ID FROM CryptoKey WHERE PublicKeyRef=?", signKey);
					// An unknown key reference is logged and skipped, and the loop moves on to the
					// next row.
					if (crSKID == -1) {
						Log.error("Не найден ключ шифрования: " + signKey);
						continue;
					}
	
					insertInTable(db,"INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES ("
									+ crSKID + "," 
									+ orgId  + ")");
				}
				
				if (updateBool){
					// An existing org loses all its network addresses. Exactly one new address is
					// inserted from the ASP field, with a fresh ID from the running counter.
					deleteFromTable(db,"NetworkAddress", "Org", prevOrgID);
				}
	
				// Заполнение Таблицы NetworkAdress - формируем адрес
				String netAddress = doc.getContent().getField("ASP").getValue();
				// Looked up anew for each document. getID returns -1 when no SMTP network row
				// exists.
				int netID = getID(db,"SELECT ID FROM TransportNetwork WHERE TypeName='SMTP'");
				
				insertInTable(db,"INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES ("+
						networkAddressID + ","
						+orgId+","
						+netID + ",?)", netAddress);
							
				if (updateBool){
					// An existing org is removed from every abonent group. It then joins only the
					// group named in NAME_U.
					deleteFromTable(db,"AbonentGroupOrgs", "Org", prevOrgID);
				}			
				
				// --------Заполняем таблицу AbonentGroupOrgs
				String name_u = doc.getContent().getField("NAME_U").getValue();	
				// If the group named in NAME_U is missing, the exception ends the whole run
				// through the outer catch. Rows already written for this and earlier documents
				// remain.
				try {
					//Получает выборку
					int groupid = getID(db,"SELECT ID FROM AbonentGroup WHERE Name=?", name_u);
					if (groupid == -1) {
						// The text of this message is what the error dialog shows.
						throw new Exception("Не найдена группа абонентов: " + name_u);
					}
					//Заносит значение
					insertInTable(db,"INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES ("+
							groupid + "," +
							orgId + ")");						
				}
				finally {
					// The network address counter moves on by one per document, the org counter
					// only after a new org.
					orgId = updateBool ? nextOrgId : orgId + 1;
					// Advanced for both new and existing orgs, because each document inserts one
					// address.
					networkAddressID ++ ;
				}
				
				//Запись в файл batch комманд пакетирования (дописывается в конец)
				if (isBatchText(regnum)) {
				try {
					// Also opened in append mode, one block per accepted document.
					File filewrite = new File(dir, "add_str.bat");
					print_write =
									new PrintWriter(
													new OutputStreamWriter(new FileOutputStream(filewrite,
																	true)));								
					// The password is the last segment of regnum, which the padding above already
					// made six characters long. For 007-012-000345 it is 000345.
					print_write.write( 
							  "SET ROUTE=ROUTE\n"
							+ "SET BANK=UDC\n\n"
							+ "if not exist %ROUTE%"
							+ " md %ROUTE%\n"
							+ "md %ROUTE%\\"+ regnum + "\n"
							+ "md %ROUTE%\\"+ regnum + "\\%BANK%\n"
							+ "md %ROUTE%\\"+ regnum + "\\%BANK%\\TMP\n"								
							+ "if not exist %ROUTE%\\%BANK% md %ROUTE%\\%BANK%\n"
							+ "md %ROUTE%\\%BANK%\\"+ regnum + "\n"
							+ "md %ROUTE%\\%BANK%\\"+ regnum + "\\TMP\n" 								 								
							+"\n"
							+"call usermanager.bat a "
							+ regnum+" "
							+ StringTools.padLeft(regnum.substring(regnum.lastIndexOf("-")+1), 6, '0')+"\n\n");
				}
				catch (IOException e) 
				{
					// Handled by the outer catch as an error dialog.
					throw e;
				}
				finally 
				{ 
					// Closing flushes the appended text to disk.
					if (print_write != null)
						print_write.close();
				}					
				
				} else {
					// The org and its links are already stored at this point, so this line only
					// records the missing batch entry.
					Log.error("Недопустимые символы в регистрационном номере " + regnum);
				}
				
				//Обновляем счетчики
				updateCounters();				
				// Checked after each document is fully written, so a cancel stops before the next
				// one. The EUserCancelled handler below reports it.
				dlg.checkCancelled();		
			}
			Log.info("---== Операция успешно завершена ==---");
			// Reached only when every document was processed without an exception.
			JOptionPane.showMessageDialog( this.acc.getParentComponent(), "Добавление страхователей в корреспонденты успешно завершено", "Информация", JOptionPane.PLAIN_MESSAGE );
			
		}catch(EUserCancelled e){
			Log.info("---== Операция отменена пользователем ==---");
			JOptionPane.showMessageDialog( this.acc.getParentComponent(), "Операция отменена пользователем", "Информация", JOptionPane.PLAIN_MESSAGE );
		}catch(Exception e){
			// Any other failure ends here, including SQL errors, file errors and a missing abonent
			// group. Work done before the failure is left in the database.
			Log.error( e.getLocalizedMessage(), e );
			JOptionPane.showMessageDialog( this.acc.getParentComponent(), e.getMessage(), "Ошибка!", JOptionPane.ERROR_MESSAGE );
		}
	}	

	/**
	 * Replaces the four Counters rows with the current maximum ID of each table. Running it after
	 * every document keeps Counters at the highest IDs inserted so far.
	 */
	protected static void updateCounters() throws SQLException {
		CommonUtils.executeQueryEx("DELETE FROM Counters WHERE Name IN ( 'AbonentGroupID','RecipientListID','OrgID','NetworkAddressID')");
		CommonUtils.executeQueryEx("INSERT INTO Counters ( Name, LastID ) SELECT 'AbonentGroupID', MAX(ID) FROM AbonentGroup");
		CommonUtils.executeQueryEx("INSERT INTO Counters ( Name, LastID ) SELECT 'RecipientListID', MAX(ID) FROM RecipientList");
		CommonUtils.executeQueryEx("INSERT INTO Counters ( Name, LastID ) SELECT 'OrgID', MAX(ID) FROM Org");
		CommonUtils.executeQueryEx("INSERT INTO Counters ( Name, LastID ) SELECT 'NetworkAddressID', MAX(ID) FROM NetworkAddress");
	}	

	/**
	 * The two IDs are bound in order to the query's two placeholders. The statement is closed even
	 * if the update fails.
	 */
	private static void insertInLinkTable(DBMS db, int firstid, int secondid, String query) throws SQLException{
	    PreparedStatement stmt = db.prepareStatement(query);		    
	    stmt.setInt(1, firstid);
	    stmt.setInt(2, secondid);
	    try{
		    stmt.executeUpdate();
	    } finally{
	    	stmt.close();
	    }
	}
	
	/**
	 * Used for inserts and updates alike. The string arguments fill the placeholders in order, and
	 * a statement without placeholders is called with none.
	 */
	private static void insertInTable(DBMS db, String query, String... params) throws SQLException{
	    PreparedStatement stmt = db.prepareStatement(query);	
	    try{
	    	setParams(stmt, params);
		    stmt.executeUpdate();
	    } finally{
	    	stmt.close();
	    }
	}

	/* Проверяет, что строку можно подставить в команду пакетного файла */
	private static boolean isBatchText(String value){
		if (value == null)
			return false;
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if (c < ' ' || "&|<>^%!()\"".indexOf(c) >= 0)
				return false;
		}
		return true;
	}

	/* Подставляет строковые параметры запроса по порядку */
	private static void setParams(PreparedStatement stmt, String... params) throws SQLException{
		for (int i = 0; i < params.length; i++){
			stmt.setString(i + 1, String.valueOf(params[i]));
		}
	}
	
	/* Метод для получения максимального ID
	 * принимает на вход SQl запрос */
	@SuppressWarnings("resource")
	private static int getMaxID(DBMS db, String query) throws SQLException{
		// Starting at 1 sets the floor of the result. An empty result, a NULL aggregate or only
		// IDs below 1 all return 1.
		int maxid = 1;
		PreparedStatement stmt = db.prepareStatement(query);		
		ResultSet rs = null;
		try{
			rs = stmt.executeQuery();
			// Loops over all rows, so the same method works both for MAX queries and for plain ID
			// lists such as the qref_OrgPFR query.
			while(rs.next()){
				int temp = rs.getInt(1);
				if( temp > maxid )
					maxid = temp;
			}
			return maxid;
	    } finally{
    		if (rs != null)
    			rs.close();
	    	stmt.close();
	    }
	}

	/* Возвращает значение первого столбца первой строки выборки или -1 */
	@SuppressWarnings("resource")
	private static int getID(DBMS db, String query, String... params) throws SQLException{
		int id = -1;
		PreparedStatement stmt = db.prepareStatement(query);		
		ResultSet rs = null;
		try{
			setParams(stmt, params);
			rs = stmt.executeQuery();
			if(rs.next()){
				id = rs.getInt(1);
			}			
	    } finally{
    		if (rs != null)
    			rs.close();
	    	stmt.close();
	    }
	    
	    return id;
	}
				  
	/**
	 * Table, field and value are concatenated into the statement. Every call in run() passes
	 * constant names and an int ID.
	 */
	protected static void deleteFromTable(DBMS db, String table_name, String field, int value) throws SQLException {	    
		PreparedStatement stmt = db.prepareStatement("DELETE FROM " + table_name + " WHERE " + field + "=" + value);      
	    try{
	    	stmt.executeUpdate();
	    } finally{
	    	stmt.close();
	    }
	}

	/**
	 * Same as the int form, except the value is bound as a parameter. The table and field names
	 * are still concatenated.
	 */
	protected static void deleteFromTable(DBMS db, String table_name, String field, String value) throws SQLException {	    
	    StringBuffer query = new StringBuffer();
	    query.append("DELETE FROM ").append(table_name).append(" WHERE ").append(field).append("=?");
		PreparedStatement stmt = db.prepareStatement(query.toString());  
	    try{
	    	stmt.setString(1, value);
	    	stmt.executeUpdate();
	    } finally{
	    	stmt.close();
	    }
	}


	/**
	 * Errors are logged and rethrown as an SQLException.
	 */
	public static List<Doc> getDocsByDocType() throws SQLException {
		List<Doc> docs = new ArrayList<>(2);

		DocSelectCriteria criteriaDoc = new DefaultSelectCriteria();
		criteriaDoc.addSelectCondition(new DocTypeSelectCondition(PfrDocType.fromSystemName("NEWCLIENT")));

		try{
			//Получаем документы о новых клиентах
			docs.addAll(criteriaDoc.getDocList());
		} catch(Exception e){
			Log.error(e.getLocalizedMessage(), e);
			// Keeps the original exception as the cause. In run(), the error dialog shows this
			// message.
			throw new SQLException(e.getMessage(), e);
		}

		return docs;
	}

}
