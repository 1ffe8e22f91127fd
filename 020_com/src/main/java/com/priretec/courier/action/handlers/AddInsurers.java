/*
 * Registers the organisations described by NEWCLIENT documents as correspondents in the system
 * database and appends per-organisation setup commands to batch files under C:\CSCP. run first
 * makes sure a group and a recipient list named УПФР exist, then gives every abonent of the local
 * organisation its own group and recipient list. It then walks the documents in order of last
 * change, inserting or updating each organisation together with its keys, address, group link and
 * PFR reference row. New IDs are the table maximum plus one and are then counted up in local
 * variables, and the Counters table is rewritten from the table maxima after each document.
 * Database work goes through the private helpers, which each prepare, run and close one statement
 * on the shared db; any failure or cancellation ends the run with a log entry and a message
 * dialog.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Runs as a CourierCoreTask; all work happens in run, which reports to the user through dialogs
 * parented on acc and drives dlg as a progress bar with one step per document.
 */
public class AddInsurers extends CourierCoreTask {
    private final IActionAccess acc;
    private final ProgressDialog dlg;
    private static final String DESCRIPTION = "Добавление страхователей в корреспонденты";
    private static final String QUERY_MAX_ID = "SELECT Max(AbonentGroup.ID) FROM AbonentGroup";
    /**
     * Parameters are bound in order, group ID first and organisation ID second, as
     * insertInLinkTable passes them.
     */
    private static final String QUERY_ABONENT = "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (?,?)";
    private static final String QUERY_RECIPIENT_MAX_ID = "SELECT Max(RecipientList.ID) FROM RecipientList";
    /**
     * First parameter is the recipient list ID, second the group ID.
     */
    private static final String QUERY_RECIPIENT_LIST_ORGS = "INSERT INTO RecipientListOrgs (RecipientList, AbonentGroup) VALUES (?,?)";
    /**
     * Shared by every helper; each statement is prepared from it and closed after a single use.
     */
    protected DBMS db;

    /**
     * Binds the task to the system database; acc and dlg must be usable when run is called, since
     * run uses them for dialogs and progress.
     */
    public AddInsurers(IActionAccess acc, ProgressDialog dlg) {
        super("Добавление страхователей в корреспонденты");
        this.db = DBMS.getSystemDBMS();
        this.acc = acc;
        this.dlg = dlg;
    }

    public void run() {
        // Reset for each document; true when an Org row with the document's system name already
        // exists, which switches that document from insert to update and makes it delete its old
        // key, address and group rows first.
        boolean isExistOrg = false;

        StringBuffer sqlQuerry = new StringBuffer();
        // Reused for every append to the two batch files; each writer is closed in its own finally
        // before the next one is opened.
        PrintWriter print_write = null;

        try {

            // записать в лог
            Msg.logMessage("\n\nСтарт Добавления cтрахователей в корреспонденты "
                    + new Date(System.currentTimeMillis()));

            //проверить наличие CSCP. Если ее нет - завершить работу
            File dir = new File("C:\\CSCP");
            // Without this directory the task stops before touching the database and shows no
            // dialog, only the log entry; the same directory receives add_ypfr.bat and
            // add_str.bat.
            if (!dir.exists()) {
                Msg.logMessage("Не установлен CSCP");
                return;
            }

            LocalOrg localOrg = LocalOrg.getCurrentOrg();
            List orgs = localOrg.getAbonents(); // коррепсонденты ТУ
            int maxid;
            int abonentGroupId;
            int recipientListId;
            int existIdAbonentGroup;
            int existIdRecipientList;
            int orgId;
            int addressId;

            // Если не добавлена группа с именем "УПФР" Добавить эту группу и записи, которые есть в AbonentGroupOrgs, пр группе "УПФР" в этой таблице.
            maxid = getMaxID(QUERY_MAX_ID);
            // getMaxID never returns less than 1, so on an empty AbonentGroup table the first new
            // group gets ID 2. abonentGroupId is the last ID handed out and is incremented before
            // each later group insert.
            abonentGroupId = maxid + 1;

            existIdAbonentGroup = getID("SELECT ID FROM AbonentGroup WHERE Name='УПФР'");
            // The УПФР group gets one membership row per abonent only when the group itself is
            // created here; an existing group is left as it is.
            if (existIdAbonentGroup == -1) {
                String querryAbonentGroup = "INSERT INTO AbonentGroup (ID, Name) VALUES (" + abonentGroupId
                        + ",'УПФР')";
                insertInTable(querryAbonentGroup);
                Org org;
                for (Iterator it = orgs.iterator(); it.hasNext();) {
                    org = (Org) it.next();
                    insertInLinkTable(abonentGroupId, org.getDBID(), QUERY_ABONENT);
                }
            }

            // Если не добавлена запись с именем "УПФР" в списки рассылок, создать такую запись и добавить в курьер.
            maxid = getMaxID(QUERY_RECIPIENT_MAX_ID);
            recipientListId = maxid + 1;
            existIdRecipientList = getID("SELECT ID FROM RecipientList WHERE Name='УПФР'");
            if (existIdRecipientList == -1) {
                String querryRecipientList = "INSERT INTO RecipientList (ID, Name, ToAll) VALUES (" + recipientListId
                        + ",'УПФР', false)";
                insertInTable(querryRecipientList);
                // Links the new list to the existing УПФР group when one was found, otherwise to
                // the group just created with abonentGroupId.
                insertInLinkTable(recipientListId, existIdAbonentGroup != -1 ? existIdAbonentGroup : abonentGroupId,
                        QUERY_RECIPIENT_LIST_ORGS);
            }

            // getMaxID returns at least 1, so sosId is 1 when no qref_SOS row matches; the value
            // goes into each new qref_OrgPFR row below.
            int sosId = getMaxID("SELECT Max(ID) FROM qref_SOS WHERE SystemName='Priretec'"); //номер системы
            // Для каждого корреспондента добавить группу и список рассылки с его именем и дописать команды в add_ypfr.bat

            Org org;
            for (Iterator it = orgs.iterator(); it.hasNext();) { // для всех корреспондентов
                org = (Org) it.next();

                // 1. Добавить новую группу (AbonentGroup) с именем организации, если ее еще нет:
                int orgGroupId = this.getID("SELECT ID FROM AbonentGroup WHERE Name=?", org.getName());
                if (orgGroupId == -1) {
                    abonentGroupId++;
                    orgGroupId = abonentGroupId;
                    String querryAbonentGroup = "INSERT INTO AbonentGroup (ID, Name) VALUES (" + abonentGroupId
                            + ",?)";
                    insertInTable(querryAbonentGroup, org.getName());
                }

                // 2. Добавить новую запись в списки рассылок с именем организации и связать ее с группой (RecipientListOrgs):
                if (this.getID("SELECT ID FROM RecipientList WHERE Name=?", org.getName()) == -1) {
                    recipientListId++;
                    String querryRecipientList = "INSERT INTO RecipientList (ID, Name, ToAll) VALUES ("
                            + recipientListId + ",?, false)";
                    insertInTable(querryRecipientList, org.getName());
                    // Links the list to the organisation's own group.
                    insertInLinkTable(recipientListId, orgGroupId, QUERY_RECIPIENT_LIST_ORGS);
                }

                // batchLiteral escapes the name for cmd and rejects line breaks, so a name cannot
                // end a command line early in the batch file.
                String orgSystemName = batchLiteral(org.getSystemName());
                // Takes the text after the last hyphen, or the whole name when there is none,
                // since lastIndexOf gives -1 and substring then starts at 0; for 001-002-000123
                // that is 000123, which then goes through padLeft with width 2 and '0'.
                String orgNumber = batchLiteral(StringTools.padLeft(
                        org.getSystemName().substring(org.getSystemName().lastIndexOf("-") + 1), 2, '0'));
                try {
                    //дописываем команды для организации в bat файл
                    File filewrite = new File(dir, "add_ypfr.bat");
                    // The true flag opens the file in append mode, so each run and each abonent
                    // adds a block after what the file already holds; text is written in the
                    // platform default charset.
                    print_write = new PrintWriter((new OutputStreamWriter(new FileOutputStream(filewrite, true))));

                    // Each block creates the route folders for the organisation and then calls
                    // usermanager.bat with the escaped system name and number.
                    print_write
                            .write("SET ROUTE=ROUTE\n" + "SET BANK=UDC\n"
                                    + "\n" + "if not exist %ROUTE% md %ROUTE%\n"
                                    + "md %ROUTE%\\" + orgSystemName + "\n"
                                    + "md %ROUTE%\\" + orgSystemName + "\\%BANK%\n"
                                    + "md %ROUTE%\\" + orgSystemName + "\\%BANK%\\TMP\n"
                                    + "if not exist %ROUTE%\\%BANK% md %ROUTE%\\%BANK%\n"
                                    + "md %ROUTE%\\%BANK%\\" + orgSystemName + "\n"
                                    + "md %ROUTE%\\%BANK%\\" + orgSystemName + "\\TMP\n" + "\n"
                                    + "call usermanager.bat a " + orgSystemName + " "
                                    + orgNumber + "\n\n");

                } catch (IOException e) {
                    throw e;
                } finally {
                    if (print_write != null) {
                        print_write.close();
                    }
                }
            }

            // All NEWCLIENT documents are loaded into memory before the progress bar is sized to
            // their count.
            List docsList = getDocsByDocType();

            dlg.setSize(docsList.size()); //кол-во документов для прогресс бара

            int count = 0; // текущее значение для прогресс бара

            List sortedDocsList = new ArrayList(); // отсортированный по дате изменения документов список

            Map docsListMap =  new HashMap(); // запись документов

            final SimpleDateFormat parse = new SimpleDateFormat ("yyyyMMddHHmmss");

            /*
            * Ключ - дата изменения документа в текстовом виде плюс ID документа,
            * по нему документы сортируются по дате
            */

            Doc doct;
            String date;

            for (Iterator it = docsList.iterator(); it.hasNext();) { //добавляем все документ с их датой, чтобы отсортировать
                doct = (Doc) it.next();

                // The date part always has 14 digits, so the string order of keys is time order;
                // documents changed in the same second follow their DBID in text order, where 10
                // sorts before 9. Appending the DBID keeps the keys of such documents distinct, so
                // none overwrites another in the map.
                date = parse.format(doct.getLastModifyDate()) + "" + doct.getDBID();

                docsListMap.put(date, doct);
            }

            //Сортировка
            Set keyset = docsListMap.keySet(); // получаем все значения ключей (имеются в виду даты)

            // Sized to the document count, which equals the number of keys when each document
            // yields a different key.
            String[] sortedString = new String[docsList.size()]; // колличество документов

            int j = 0;

            for (Iterator it = keyset.iterator(); it.hasNext();) { // переносим ключи в массив для сортировки
                sortedString[j] = (String) it.next();
                j++;
            }

            // Ascending order, so documents are processed from least to most recently changed, and
            // a later document with the same system name updates what an earlier one wrote.
            Arrays.sort(sortedString); // сортируем массив значений по возрастанию

            for(int i=0; i<sortedString.length;i++){  // переносим список уже отсортированных значений
                sortedDocsList.add(docsListMap.get(sortedString[i]));
            }

            maxid = getMaxID("SELECT Max(Org.ID) FROM Org");
            // orgId is the next free Org ID and advances only when a new Org row is inserted,
            // while addressId advances for every document because each one inserts a
            // NetworkAddress row.
            orgId = maxid + 1;

            maxid = getMaxID("SELECT Max(NetworkAddress.ID) FROM NetworkAddress");
            addressId = maxid + 1;

            for (Iterator it = sortedDocsList.iterator(); it.hasNext();) { //колличество документов для заведения в курьере

                isExistOrg = false; // Добавлении новых организаций (существует они уже в БД или нет) - 2 отдельных процесса
                count++; // для счетчика прогрессбара

                dlg.setProgress(count);

                Doc doc = (Doc) it.next(); // обработка одного документа
                String systemName = StringTools.padLeft(doc.getContent().getField("REGION_S").getValue(), 3, '0')
                        + "-" + StringTools.padLeft(doc.getContent().getField("RAYON_S").getValue(), 3, '0')
                        + "-" + StringTools.padLeft(doc.getContent().getField("REGNUM_S").getValue(), 6, '0');
                String name = doc.getContent().getField("NAME_S").getValue();

                 // 1. Заведение новых организаций в курьере (таблица Org).

                 // проверяем существует или нет данная орг в Corier
                int newOrgId = orgId; // следующий свободный ID для новой организации
                // getID returns the first column of the first matching row, so SELECT * yields the
                // Org ID only while ID is the first column of Org. From here on orgId holds the ID
                // that every insert for this document uses.
                int existIdOrg = this.getID("SELECT * FROM Org WHERE SystemName=?", systemName);
                if (existIdOrg != -1) {
                    isExistOrg = true;
                    orgId = existIdOrg; // ID актуальной Орг в Corier
                }

                // The update writes the same flag values as the insert below, so an existing
                // organisation ends up in the same state as a newly created one.
                if (isExistOrg) { //если такая организация уже есть в Corier то просто меняем поля
                    sqlQuerry.delete(0, sqlQuerry.length());
                    sqlQuerry.append("UPDATE Org SET ")
                            .append("SystemName=?, ")
                            .append("Name=?, ")
                            .append("ExchangeAgreement=").append("1").append(", ")
                            .append("UsesThickClient=true, UsesThinClient=false, ")
                            .append("SendDocLog=true, BlockAllDocumentsTransferDirection=0")
                            .append(" WHERE ID=").append(existIdOrg);
                    insertInTable(sqlQuerry.toString(), systemName, name);

                } else { //если же такой организации нет то вставляем новую запись
                    insertInTable("INSERT INTO Org (ID, SystemName, Name, "
                            + "ExchangeAgreement, UsesThickClient, UsesThinClient, SendDocLog, "
                            + "BlockAllDocumentsTransferDirection) VALUES (" + orgId + ",?,?, 1, true, false, true, 0)",
                            systemName, name);

                }

                // 2. Заполнение таблицы "qref_OrgPFR"
                // orgID это её ID в курьере
                if (this.getID("SELECT ID FROM qref_OrgPFR WHERE ORG_ID=" + orgId) == -1) {
                    // Without Max, getMaxID walks every row of qref_OrgPFR and keeps the largest
                    // ID it sees.
                    int id = this.getMaxID("SELECT ID FROM qref_OrgPFR");
                    sqlQuerry.delete(0, sqlQuerry.length());
                    sqlQuerry.append("INSERT INTO qref_OrgPFR (ID, ORG_ID, SOS_ID) VALUES(")
                            .append(id + 1)
                            .append(", ")
                            .append(orgId)
                            .append(", ")
                            .append(sosId)
                            .append(")");
                    insertInTable(sqlQuerry.toString());
                }

                // 3. Заведение в таблицу OrgSignKeys ключей подписи из таблицы "signs" документа.

                if (isExistOrg) { // Если изменяется организация, то проще удалить ее ключи в OrgSignKeys
                    // Removing the old keys first lets the loop below rebuild the key set from the
                    // document, so keys dropped from the document disappear and repeated runs add
                    // no duplicates.
                    deleteFromTable("OrgSignKeys", "Org", existIdOrg );
                 }
                
                IDocTable table = doc.getContent().getTable("signs");
                int rows = table.getRowCount();
                for (int x = 0; x < rows; x++) {
                    ITableRow row = table.getRow(x);
                    String signLevel = (String) row.getValue("SignLevel");
                    String signKey = (String) row.getValue("SignKey");
                    // A name or key with no match gives -1, and such a row is skipped.
                    int signLevelID = this.getID("SELECT ID FROM SignLevel WHERE Name=?", signLevel);
                    int signKeyID = this.getID("SELECT ID FROM SignKey WHERE PublicKeyRef=?", signKey);
                    if (signLevelID == -1 || signKeyID == -1) {
                        Msg.logMessage("Не найден уровень подписи или ключ: " + signLevel + " " + signKey);
                        continue;
                    }
                    insertInTable("INSERT INTO OrgSignKeys (Org, SignLevel, SignKey) VALUES ("
                            + orgId + "," + signLevelID + "," + signKeyID + ")");
                }

                // 4. Заведенение в таблицу OrgCryptoKeys код ключа шифрования, который относится к этой организации.
                
                if (isExistOrg) {
                    deleteFromTable("OrgCryptoKeys", "Org",  existIdOrg);
                } 
                
                // Same pattern as the sign keys: the document's cryptoClient rows replace the
                // organisation's crypto keys, and a key reference without a CryptoKey row is
                // logged and skipped.
                table = doc.getContent().getTable("cryptoClient");
                rows = table.getRowCount();
                
                for (int x = 0; x < rows; x++) {
                    ITableRow row = table.getRow(x);
                    String cryptoKey = (String) row.getValue("CryptoKey");
                    int cryptoKeyID = this.getID("SELECT ID FROM CryptoKey WHERE PublicKeyRef=?", cryptoKey);
                    if (cryptoKeyID == -1) {
                        Msg.logMessage("Не найден ключ шифрования: " + cryptoKey);
                        continue;
                    }
                    insertInTable("INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (" + cryptoKeyID
                            + "," + orgId + ")");
                }

                // 5. Заведения в таблицу NetworkAddress адреса 
                if (isExistOrg) {
                    deleteFromTable("NetworkAddress", "Org", existIdOrg);
                }
                
                // A NetworkAddress row is inserted for every document, new or existing, using the
                // network of type SMTP and the address from field ASP.
                String address = doc.getContent().getField("ASP").getValue();
                int networkID = this.getID("SELECT ID FROM TransportNetwork WHERE TypeName='SMTP'");
                insertInTable("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES ("
                        + addressId + "," + orgId + "," + networkID + ",?)", address);

                // 6. Запись в таблицу AbonentGroupOrgs, в которой указывается полученная ранее ID организации в качестве значения в поле Org и для документа из поля NAME_U, в качестве значения поля AbonentGroup.
                if (isExistOrg) {
                    deleteFromTable("AbonentGroupOrgs", "Org", existIdOrg);
                }

                String name_u = doc.getContent().getField("NAME_U").getValue();

                try {
                    // The group is looked up by the name in NAME_U, so it must already exist, for
                    // example as one of the groups created above for each abonent; a missing group
                    // throws and ends the whole run through the outer catch.
                    int groupid = this.getID("SELECT ID FROM AbonentGroup WHERE Name=?", name_u);
                    if (groupid == -1) {
                        throw new Exception("Не найдена группа абонентов: " + name_u);
                    }
                    insertInTable("INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (" + groupid
                            + "," + orgId + ")");
                } finally {
                    // The finally advances both counters even when the group lookup fails, before
                    // the exception leaves the loop.
                    orgId++;
                    addressId++;// увеличить ID_Org на единицу
                }
                if (isExistOrg) {
                    // With newOrgId 50 and an existing org 12, orgId was 12, became 13 in the
                    // finally, and is set back to 50 here, so the next new organisation still gets
                    // 50.
                    orgId = newOrgId; // ID существующей организации не занимает новый ID
                }

                String batSystemName = batchLiteral(systemName);
                // Unlike add_ypfr.bat, the number here is the last hyphen-separated part of the
                // system name built above, passed through padLeft with width 6.
                String batNumber = batchLiteral(
                        StringTools.padLeft(systemName.substring(systemName.lastIndexOf("-") + 1), 6, '0'));
                try {
                    // Appends to add_str.bat the same way as add_ypfr.bat, one block per document,
                    // organisations that already existed included.
                    File filewrite = new File(dir, "add_str.bat");

                    print_write = new PrintWriter((new OutputStreamWriter(new FileOutputStream(filewrite,
                            true))));
                    print_write
                            .write("SET ROUTE=ROUTE\n" + "SET BANK=UDC\n"
                                    + "\n" + "if not exist %ROUTE% md %ROUTE%\n"
                                    + "md %ROUTE%\\" + batSystemName + "\n" + "md %ROUTE%\\" + batSystemName
                                    + "\\%BANK%\n" + "md %ROUTE%\\" + batSystemName + "\\%BANK%\\TMP\n"
                                    + "if not exist %ROUTE%\\%BANK% md %ROUTE%\\%BANK%\n"
                                    + "md %ROUTE%\\%BANK%\\" + batSystemName + "\n"
                                    + "md %ROUTE%\\%BANK%\\" + batSystemName + "\\TMP\n" + "\n"
                                    + "call usermanager.bat a " + batSystemName + " "
                                    + batNumber
                                    + "\n" + "\n");

                } catch (IOException ex1) {
                    throw ex1;
                } finally {
                    if (print_write != null) {
                        print_write.close();
                    }
                }
                // Counters are refreshed after every document, so they match the highest IDs
                // written so far even when a later document stops the run.
                updateCounters();

                // Cancellation is checked only between documents, after all of a document's rows
                // and its batch block have been written.
                dlg.checkCancelled(); // проверка отмены операции пользователем
            }

            Msg.logMessage("\n\n---== Операция успешно завершена ==--- "
                    + new Date(System.currentTimeMillis()));
            JOptionPane
                    .showMessageDialog(
                            acc.getParentComponent(),
                            "Добавление страхователей в корреспонденты успешно завершено",
                            "Информация", JOptionPane.DEFAULT_OPTION);
        } catch (EUserCancelled e) {
            // Caught ahead of the general handler so a cancel is reported as information rather
            // than as an error; rows written for earlier documents are not undone here.
            Msg.logMessage("\n---== Операция отменена пользователем ==--- "
                    + new Date(System.currentTimeMillis()));
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                    "Операция отменена пользователем", "Информация",
                    JOptionPane.DEFAULT_OPTION);
        } catch (Exception e) {
            // Any other failure, including SQL errors, batch file errors and a missing abonent
            // group, is logged and shown by its message alone.
            Msg.logMessage(e.getMessage());
            JOptionPane.showMessageDialog(acc.getParentComponent(), e
                    .getMessage(), "Ошибка!", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Replaces the four Counters rows with the current MAX(ID) of their tables. Deleting first
     * leaves one row per name afterwards; on an empty table MAX gives NULL, so the inserted LastID
     * is NULL.
     */
    protected void updateCounters() throws SQLException {

        final String counterTable = "Counters";
        final String counterTableField = "Name";

        deleteFromTable(counterTable, counterTableField, "AbonentGroupID");
        deleteFromTable(counterTable, counterTableField, "RecipientListID");
        deleteFromTable(counterTable, counterTableField, "OrgID");
        deleteFromTable(counterTable, counterTableField, "NetworkAddressID");

        insertInTable("INSERT INTO Counters ( Name, LastID ) SELECT \'AbonentGroupID\', MAX(ID) FROM AbonentGroup");
        insertInTable("INSERT INTO Counters ( Name, LastID ) SELECT \'RecipientListID\', MAX(ID) FROM RecipientList");
        insertInTable("INSERT INTO Counters ( Name, LastID ) SELECT \'OrgID\', MAX(ID) FROM Org");
        insertInTable("INSERT INTO Counters ( Name, LastID ) SELECT \'NetworkAddressID\', MAX(ID) FROM NetworkAddress");
    }

    /**
     * Escapes a value for a cmd batch line: each % is doubled and each of ^ & | < > ( ) " gets a ^
     * in front, so A&B%1 becomes A^&B%%1. A carriage return or line feed throws IOException, which
     * reaches run's general handler.
     */
    private static String batchLiteral(String value) throws IOException {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\r':
                case '\n':
                    throw new IOException("Недопустимый символ в системном имени: " + value.trim());
                case '%':
                    out.append("%%");
                    break;
                case '^':
                case '&':
                case '|':
                case '<':
                case '>':
                case '(':
                case ')':
                case '"':
                    out.append('^').append(c);
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Binds rowID as the first and orgId as the second parameter of a two-placeholder query; with
     * QUERY_RECIPIENT_LIST_ORGS the second value is a group ID.
     */
    private void insertInLinkTable(int rowID, int orgId, String query)
            throws SQLException {
        PreparedStatement stmt = db.prepareStatement(query);
        stmt.setInt(1, rowID);
        stmt.setInt(2, orgId);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Runs an update statement with the given strings bound to its placeholders in order; with no
     * params the query runs as written. A null param is bound as the text null, since
     * String.valueOf turns null into that string.
     */
    private void insertInTable(String query, String... params) throws SQLException {
        PreparedStatement stmt = db.prepareStatement(query);
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, String.valueOf(params[i]));
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Returns the largest value in the first column across all result rows, never less than 1: a
     * NULL maximum reads as 0 through getInt, so an empty table gives 1 and callers start new IDs
     * at 2.
     */
    private int getMaxID(String query) throws SQLException {
        int maxid = 1;
        PreparedStatement stmt = db.prepareStatement(query);
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                int temp = rs.getInt(1);
                if (temp > maxid) {
                    maxid = temp;
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        }
        return maxid;
    }

    /**
     * Returns the first column of the first result row as an int, or -1 when there is no row;
     * further rows are ignored, so a name shared by several rows yields whichever one the database
     * returns first.
     */
    private int getID(String query, String... params) throws SQLException {
        int id = -1;
        PreparedStatement stmt = db.prepareStatement(query);
        ResultSet rs = null;
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, String.valueOf(params[i]));
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getInt(1);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmt.close();
        }
        return id;
    }

    /**
     * Deletes every row whose orgColomn equals orgID; the table and column names go into the SQL
     * text as given, and each caller here passes a constant.
     */
    protected void deleteFromTable(String table, String orgColomn, int orgID) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM ").append(table).append(" WHERE ").append(orgColomn).append("=")
                .append(orgID);

        PreparedStatement stmt = db.prepareStatement(query.toString());
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * String variant: the value is bound as a parameter, while the table and column still go into
     * the SQL text; updateCounters uses it to clear Counters rows by name.
     */
    protected void deleteFromTable(String table, String orgColomn, String name) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM ").append(table).append(" WHERE ").append(orgColomn).append("=?");

        PreparedStatement stmt = db.prepareStatement(query.toString());
        try {
            stmt.setString(1, name);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * A selection error is logged and rethrown as an SQLException.
     */
    public static List getDocsByDocType() throws SQLException {

        List docs = new ArrayList(); //документы, которые будут получены по DocType

        DocSelectCriteria criteriaDoc = new DefaultSelectCriteria(); //набор критериев выборки докумнтов

        // Selects documents of the NEWCLIENT type only; the returned list holds whatever the
        // iterator yields, which run casts to Doc.
        criteriaDoc.addSelectCondition(new DocTypeSelectCondition(DocType.getDocTypeBySystemName("NEWCLIENT"))); //в наборе критериев всего одно условие - документы определенного типа


        try {
            DocIterator docIterator = criteriaDoc.getDocIDIterator(false); // получить результат выборки в виде итератора
            while (docIterator.hasNext())
                docs.add(
                    docIterator.next()); //будем складывать все сюда
        } catch (Exception e) {
            Msg.logMessage(e.getMessage());
            // The original exception is kept as the cause; run shows only the message in its error
            // dialog.
            throw new SQLException(e.getMessage(), e);
        }

        return docs;
    }
}
