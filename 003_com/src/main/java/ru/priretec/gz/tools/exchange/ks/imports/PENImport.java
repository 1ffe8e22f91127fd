/*
 * Loads a pipe-delimited cash statement file into four linked tables, one row per recognised line.
 * doImport reads the file line by line and picks a branch by each line's prefix. readPENLine
 * splits the fields, and one insert method per table binds them by position and commits; the three
 * methods whose tables have children also return the new row's identity. doImport keeps those
 * returned keys and passes them to the next child insert, so each parent line must come before the
 * lines that belong to it. The connection and the package and message column names are inherited
 * from Import.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class PENImport extends Import
{
    private final static Log LOG = Log.getLogger(PENImport.class.getName());

    public PENImport(DBMS targetDB, String sync, List<Table> tables, String prefix, String dateField, String packageField, String messageField)
    {
        super(targetDB, sync, tables, prefix, dateField, packageField, messageField);
    }

    /**
     * Each record is linked to the most recent parent key. FROM and TO create the header row once.
     * VKV is accepted only once; later ones match no branch and are ignored. Each VKVST line is a
     * document of the statement, and each VKVSTBK line is attached to the VKVST row before it.
     * Lines with any other prefix, blank lines included, are skipped. Each row is committed as soon
     * as it is inserted, so a failure midway leaves this file's earlier rows in the database.
     */
    public void doImport(String pakage, File peNFile) throws Exception
    {
        LOG.finest("importing PEN: '" + peNFile + "'");
        int tKSInListCashCount = 0;
        int tKSInListCashVkvCount = 0;
        int tKSInListCashVkvstCount = 0;
        int tKSInListCashVkvstbkCount = 0;
        BufferedReader reader = new BufferedReader(new FileReader(peNFile));
        try {
            // FROM values are held here until the TO line arrives, because the header row is
            // written in one insert. If no FROM line came first, they are inserted as null.
            String kodTofk = null;
            String nameTofk = null;
            // Counts every physical line from 1, including skipped and blank ones, so the number
            // logged on failure matches the position in the file.
            int lineNumber = 1;
            // -1 means the row does not exist yet. The guards below use this to accept FROM/TO
            // and VKV only until their row has been inserted.
            int ID = -1;
            // These hold the latest VKV and VKVST keys. A child line is attached to whatever they
            // hold when it is read, which is -1 if its parent has not been inserted yet.
            int vkvID = -1;
            int vkvstID = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming lets blanks around a prefix pass; a blank line becomes empty and
                // matches no prefix.
                line = line.trim();
                try {
                    // Each prefix includes the '|', so "VKV|" never matches VKVST or VKVSTBK
                    // lines. The substring offsets are the prefix lengths, for example 5 for
                    // "FROM|".
                    if (ID == -1 && line.startsWith("FROM|")) {
                        List<String> columns = readPENLine(line.substring(5));
                        kodTofk = columns.get(0);
                        nameTofk = columns.get(1);
                    } else if (ID == -1 && line.startsWith("TO|")) {
                        List<String> columns = readPENLine(line.substring(3));
                        String kodFo = columns.get(0);
                        String nameFo = columns.get(1);
                        // The file name is stored as the message value. Setting ID both keeps the
                        // key for VKV lines and turns off the FROM and TO branches.
                        ID = insertListCashTargetRow(pakage, peNFile.getName(), kodTofk, nameTofk, kodFo, nameFo);
                        ++tKSInListCashCount;
                        kodTofk = null;
                        nameTofk = null;
                    } else if (vkvID == -1 && line.startsWith("VKV|")) {
                        List<String> columns = readPENLine(line.substring(4));
                        // The header key is passed even while it is still -1, that is, when no TO
                        // line came before.
                        vkvID = insertListCashVKVTargetRow(ID, columns);
                        ++tKSInListCashVkvCount;
                    } else if (line.startsWith("VKVST|")) {
                        List<String> columns = readPENLine(line.substring(6));
                        vkvstID = insertListCashVKVSTTargetRow(vkvID, columns);
                        ++tKSInListCashVkvstbkCount;
                    } else if (line.startsWith("VKVSTBK|")) {
                        List<String> columns = readPENLine(line.substring(8));
                        insertListCashVKVSTBKTargetRow(vkvstID, columns);
                        ++tKSInListCashVkvstCount;
                    }
                } catch (Exception e) {
                    // Any parse, index or SQL error is logged with the line number and rethrown
                    // unchanged, which ends the import; the finally block still closes the reader.
                    LOG.severe(e.getMessage() + " at line: " + lineNumber);
                    throw e;
                }
                ++lineNumber;
            }
        } finally {
            reader.close();
        }
        // Counts are logged only after the whole file is read. tKSInListCashVkvstbkCount holds the
        // VKVST count and tKSInListCashVkvstCount the VKVSTBK count, so each is printed next to
        // the table it was counted for.
        LOG.finest("imported T_KS_IN_LIST_CASH: " + tKSInListCashCount + " rows");
        LOG.finest("imported T_KS_IN_LIST_CASH_VKV: " + tKSInListCashVkvCount + " rows");
        LOG.finest("imported T_KS_IN_LIST_CASH_VKVST: " + tKSInListCashVkvstbkCount + " rows");
        LOG.finest("imported T_KS_IN_LIST_CASH_VKVSTBK: " + tKSInListCashVkvstCount + " rows");
    }

    /**
     * Splits on '|' and trims each field, keeping only fields that are followed by a delimiter, so
     * text after the last '|' is dropped. "0100 | Name |" gives ["0100", "Name"], but "0100|Name"
     * gives only ["0100"], and a later get(1) then throws IndexOutOfBoundsException. "a||b|" keeps
     * the empty middle field, and a line with no '|' gives an empty list.
     */
    private List<String> readPENLine(String line)
    {
        List<String> list = new ArrayList<String>();
        int delimer;
        while ((delimer = line.indexOf('|')) > -1) {
            list.add(line.substring(0, delimer).trim());
            line = line.substring(delimer + 1, line.length()).trim();
        }
        return list;
    }

    /**
     * Inserts the header row with the current time as IMPORT_DATE, commits, and returns the new
     * row's identity. The package and message column names are pasted into the SQL text in double
     * quotes, because placeholders can only carry values, not column names.
     */
    private int insertListCashTargetRow(String pakage, String message, String kodTofk, String nameTofk, String kodFo, String nameFo) throws Exception
    {
        String query = "INSERT INTO T_KS_IN_LIST_CASH (IMPORT_DATE, \"" + packageField + "\", \"" + messageField + "\", " + "KOD_TOFK, NAME_TOFK, KOD_FO, NAME_FO) " + "VALUES (?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement targetStatement = targetDB.prepareStatement(query);
        try {
            int i = 1;
            targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            targetStatement.setString(i++, pakage);
            targetStatement.setString(i++, message);
            targetStatement.setObject(i++, kodTofk);
            targetStatement.setObject(i++, nameTofk);
            targetStatement.setObject(i++, kodFo);
            targetStatement.setObject(i, nameFo);
            targetStatement.executeUpdate();
            targetDB.commitTransaction();
        } finally {
            targetStatement.close();
        }
        Statement statement = targetDB.getStatement();
        try {
            // The new row's key is the identity this session's insert generated, so rows that
            // other sessions insert meanwhile are not taken for it.
            ResultSet resultSet = statement.executeQuery("SELECT SCOPE_IDENTITY()");
            try {
                resultSet.next();
                return resultSet.getInt(1);
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Inserts one VKV row under the given header key and returns its identity, which is read back
     * the same way as for the header row.
     */
    private int insertListCashVKVTargetRow(int ID, List<String> columns) throws Exception
    {
        String query = "INSERT INTO T_KS_IN_LIST_CASH_VKV (PERIOD, NOM_VED, DATE_VED, OLD_DATE_VED, MES, GOD, NAME_BUDG, ACC_NUM, VYPL_SUM_TTL, VOST_SUM_TTL, MES_SUM_TTL, GOD_SUM_TTL, DOL_ISP, NAME_ISP, TEL_ISP, CASH_ID) " + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement targetStatement = targetDB.prepareStatement(query);
        try {
            // In setX(i + 1, columns.get(i++)), i + 1 is evaluated before i is incremented, so
            // field k goes to placeholder k + 1; field 2, DATE_VED, lands in placeholder 3. After
            // 15 fields i is 15, so the parent key fills placeholder 16, CASH_ID. A line with
            // fewer than 15 fields throws before anything executes, and extra fields are ignored.
            int i = 0;
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            // Fields 2 and 3 are converted as dates and fields 8 to 11 as amounts by inherited
            // helpers; all other fields are bound as text.
            targetStatement.setDate(i + 1, getSQLDate(columns.get(i++)));
            targetStatement.setDate(i + 1, getSQLDate(columns.get(i++)));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++)));
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++)));
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++)));
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++)));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setInt(i + 1, ID);
            targetStatement.executeUpdate();
            targetDB.commitTransaction();
        } finally {
            targetStatement.close();
        }
        Statement statement = targetDB.getStatement();
        try {
            ResultSet resultSet = statement.executeQuery("SELECT SCOPE_IDENTITY()");
            try {
                resultSet.next();
                return resultSet.getInt(1);
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Needs at least 26 fields: number, date and amount, then eleven _PL fields and eleven _POL
     * fields in matching order, then PURPOSE. The VKV key goes to placeholder 27, and the returned
     * identity becomes the parent of the following VKVSTBK lines.
     */
    private int insertListCashVKVSTTargetRow(int vkvID, List<String> columns) throws Exception
    {
        String query = "INSERT INTO T_KS_IN_LIST_CASH_VKVST (NOM_DOK, DATE_DOK, SUM, INN_PL, KPP_PL, NAME_PL, INN_OK_PL, NM_OK_PL, RS_PL, LS_PL, BIK_PL, BANK_PL, FILIAL_PL, KS_PL, INN_POL, KPP_POL, NAME_POL, INN_OK_POL, NM_OK_POL, RS_POL, LS_POL, BIK_POL, BANK_POL, FILIAL_POL, KS_POL, PURPOSE, CASH_VKV_ID) " + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement targetStatement = targetDB.prepareStatement(query);
        try {
            int i = 0;
            targetStatement.setString(i + 1, columns.get(i++));
            targetStatement.setDate(i + 1, getSQLDate(columns.get(i++)));
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++)));
            targetStatement.setString(i + 1, columns.get(i++)); // INN_PL
            targetStatement.setString(i + 1, columns.get(i++)); // KPP_PL
            targetStatement.setString(i + 1, columns.get(i++)); // NAME_PL
            targetStatement.setString(i + 1, columns.get(i++)); // INN_OK_PL
            targetStatement.setString(i + 1, columns.get(i++)); // NM_OK_PL
            targetStatement.setString(i + 1, columns.get(i++)); // RS_PL
            targetStatement.setString(i + 1, columns.get(i++)); // LS_PL
            targetStatement.setString(i + 1, columns.get(i++)); // BIK_PL
            targetStatement.setString(i + 1, columns.get(i++)); // BANK_PL
            targetStatement.setString(i + 1, columns.get(i++)); // FILIAL_PL
            targetStatement.setString(i + 1, columns.get(i++)); // KS_PL
            targetStatement.setString(i + 1, columns.get(i++)); // INN_POL
            targetStatement.setString(i + 1, columns.get(i++)); // KPP_POL
            targetStatement.setString(i + 1, columns.get(i++)); // NAME_POL
            targetStatement.setString(i + 1, columns.get(i++)); // INN_OK_POL
            targetStatement.setString(i + 1, columns.get(i++)); // NM_OK_POL
            targetStatement.setString(i + 1, columns.get(i++)); // RS_POL
            targetStatement.setString(i + 1, columns.get(i++)); // LS_POL
            targetStatement.setString(i + 1, columns.get(i++)); // BIK_POL
            targetStatement.setString(i + 1, columns.get(i++)); // BANK_POL
            targetStatement.setString(i + 1, columns.get(i++)); // FILIAL_POL
            targetStatement.setString(i + 1, columns.get(i++)); // KS_POL
            targetStatement.setString(i + 1, columns.get(i++)); // PURPOSE
            targetStatement.setInt(i + 1, vkvID);
            targetStatement.executeUpdate();
            targetDB.commitTransaction();
        } finally {
            targetStatement.close();
        }
        Statement statement = targetDB.getStatement();
        try {
            ResultSet resultSet = statement.executeQuery("SELECT SCOPE_IDENTITY()");
            try {
                resultSet.next();
                return resultSet.getInt(1);
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Needs at least 16 fields, with fields 10, 11, 13 and 14 bound as amounts, and puts the VKVST
     * key in placeholder 17. No identity is read back because no line refers to these rows.
     */
    private void insertListCashVKVSTBKTargetRow(int vkvstID, List<String> columns) throws Exception
    {
        String query = "INSERT INTO T_KS_IN_LIST_CASH_VKVSTBK (GLAVA, RAZDEL, STATIA, VID, E_KLASS, KKIVNF, KKIVF, KDOH, ADD_KLASS, KOD_FIN, VYPL_SUM, VOST_SUM, PRIM_STR, KASS_MES_SUM, KASS_GOD_SUM, NUMBER_BO, CASH_VKVST_ID) " + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement targetStatement = targetDB.prepareStatement(query);
        try {
            int i = 0;
            targetStatement.setString(i + 1, columns.get(i++)); // GLAVA
            targetStatement.setString(i + 1, columns.get(i++)); // RAZDEL
            targetStatement.setString(i + 1, columns.get(i++)); // STATIA
            targetStatement.setString(i + 1, columns.get(i++)); // VID
            targetStatement.setString(i + 1, columns.get(i++)); // E_KLASS
            targetStatement.setString(i + 1, columns.get(i++)); // KKIVNF
            targetStatement.setString(i + 1, columns.get(i++)); // KKIVF
            targetStatement.setString(i + 1, columns.get(i++)); // KDOH
            targetStatement.setString(i + 1, columns.get(i++)); // ADD_KLASS
            targetStatement.setString(i + 1, columns.get(i++)); // KOD_FIN
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++))); // VYPL_SUM
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++))); // VOST_SUM
            targetStatement.setString(i + 1, columns.get(i++)); // PRIM_STR
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++))); // KASS_MES_SUM
            targetStatement.setBigDecimal(i + 1, getBigDecimalValue(columns.get(i++))); // KASS_GOD_SUM
            targetStatement.setString(i + 1, columns.get(i++)); // NUMBER_BO
            targetStatement.setInt(i + 1, vkvstID);
            targetStatement.executeUpdate();
            targetDB.commitTransaction();
        } finally {
            targetStatement.close();
        }
    }

}
