/*
 * Fills a statistics table in the current document with counts of purchases grouped by placement
 * mode, taken from database queries over a reporting period. invoke reads the document's Date and
 * Year fields, derives the period bounds and stores them in fields, then calls calcCells.
 * calcCells holds one locked connection and fills rows one by one, each through fillModePlacings.
 * The eight per-mode fields are shared state: fillKontractsYear and calcCells overwrite them, and
 * some later rows reuse whatever the last overwrite left. So the order of steps in calcCells
 * decides which numbers appear in the derived rows.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Заполнение таблицы определенным значениями
 * в зависимости от способа размещения и определенных типов параметров
 */
public class FillStatisticContent extends AbstractEditProc {
    /**
     * Name of the attribute on the configuration element that gives the table to fill.
     */
    private static final String ATTR_TABLE = "table";
    private String tableName;

    /**
     * When true, progress and the computed period are printed to standard output; nothing else
     * reads this flag.
     */
    private boolean debug = true;

    /**
     * дата начала периода подсчета
     */
    private String startDate;
    /**
     * дата конца периода подсчета
     */
    private String endDate;
    /**
     * отчетный год, по которому идет подсчет ряда контрактов (в основном)
     */
    private String year;

    /**
     * Per-mode running values shared between calcCells and fillKontractsYear; rows such as 5, 6,
     * 26 and 37 are written from whatever these hold at that moment.
     */
    private double openComp;
    private double closComp;
    private double openAuct;
    private double elAuct;
    private double closAuct;
    private double kotir;
    private double oneSupp;
    private double pubPurch;

    /**
     * Passes the action caption to the base class.
     */
    public FillStatisticContent() {
        super("Заполнить таблицу");
    }

    /**
     * Must run before invoke, because invoke looks up the table by the name read here.
     */
    public void init(Element xnode) {
        super.init(xnode);
        tableName = xnode.getAttribute(ATTR_TABLE);
    }

    //получить таким запросом значение
    private double getQueryMPYear(DBMS db, String query, String modePlacing, String year)
            throws SQLException {
        // Binds, in order, the reporting year, the placement mode and the period start and end, so
        // the query text must have exactly these four parameters in this order.
        PreparedStatement stmt = db.prepareStatement(query);
        double num = 0;
        try {
            stmt.setString(1, year);
            stmt.setString(2, modePlacing);
            stmt.setString(3, startDate);
            stmt.setString(4, endDate);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    // Only the first column of the first row is used; with no rows the result
                    // stays 0.
                    num = rs.getDouble(1);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return num;
    }

    //выполнить query с двумя входными параметрами
    private int getIntQueryParams2(DBMS db, String query, String param1, String param2) throws SQLException {
        // Same shape as getQueryMPYear but returns an int, and the two leading parameters are
        // free, such as a protocol code and a placement mode.
        PreparedStatement stmt = db.prepareStatement(query);
        int num = 0;
        try {
            stmt.setString(1, param1);
            stmt.setString(2, param2);
            stmt.setString(3, startDate);
            stmt.setString(4, endDate);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    num = rs.getInt(1);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return num;
    }

    //заполнить query с двумя и одним входными параметрами
    private int getIntQueryParams3(DBMS db, String query, String param1, String param2, int param3) throws SQLException {
        // The third parameter is bound as an integer and the period bounds move to positions 4 and
        // 5, so the query needs five placeholders.
        PreparedStatement stmt = db.prepareStatement(query);
        int num = 0;
        try {
            stmt.setString(1, param1);
            stmt.setString(2, param2);
            stmt.setInt(3, param3);
            stmt.setString(4, startDate);
            stmt.setString(5, endDate);
            ResultSet rs = stmt.executeQuery();
            try {
                if (rs.next()) {
                    num = rs.getInt(1);
                }
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        return num;
    }

    //заполнить ячейки таблицы численными значениями
    private void fillModePlacings(Table table, int rowIndex, double openComp, double closComp, double openAuct,
            double closAuct, double kotir, double oneSupp, double pubPurch) {
        try {
            // rowIndex counts from 1 as in calcCells, while the table cells are addressed from 0,
            // hence rowIndex - 1.
            table.cell("OPEN_COMP", rowIndex - 1).setDoubleValue(openComp);
            table.cell("CLOS_COMP", rowIndex - 1).setDoubleValue(closComp);
            table.cell("OPEN_AUCT", rowIndex - 1).setDoubleValue(openAuct);
            table.cell("CLOS_AUCT", rowIndex - 1).setDoubleValue(closAuct);
            table.cell("KOTIROV", rowIndex - 1).setDoubleValue(kotir);
            table.cell("ONE_SUPP", rowIndex - 1).setDoubleValue(oneSupp);
            table.cell("SMALL_VOL", rowIndex - 1).setDoubleValue(pubPurch);
            // TOTAL_COUNT is the sum of the seven values written above; e.g. 3, 0, 5, 0, 2, 1, 0
            // gives 11.
            table.cell("TOTAL_COUNT", rowIndex - 1).setDoubleValue(
                    openComp + closComp + openAuct + closAuct + kotir + oneSupp + pubPurch);
        } catch (Exception ex) {}
        if(debug) System.out.println("String " + rowIndex + " filled");
    }

    //заполнить ячейки таблицы численными значениями годового отчетного года (значения сохраняются в полях)
    private void fillKontractsYear(Table table, int rowIndex, DBMS db, String query, String year)
            throws SQLException {
        // The query must return rows of (count, placement mode name) and take year, start date and
        // end date in this order.
        PreparedStatement stmt = db.prepareStatement(query);

        // Resetting the shared fields matters because some modes are summed with += below; without
        // it, values from earlier rows would leak into this one.
        openComp = 0;
        closComp = 0;
        openAuct = 0;
        elAuct = 0;
        closAuct = 0;
        kotir = 0;
        oneSupp = 0;
        pubPurch = 0;
        try {
            //составить для функции входные параметры
            //добавлять очередной в связи с порядком SQL-вызова
            stmt.setString(1, year);
            stmt.setString(2, this.startDate);
            stmt.setString(3, this.endDate);

            //вызвать и получить результат для запроса выборки контрактов за определенный год
            ResultSet rs = stmt.executeQuery();
            // Single-valued modes use =, so if several rows carry the same mode the last one wins.
            // Open competition and auction use += so that failed-procedure variants add up. E.g.
            // rows (3, "Открытый конкурс") and (2, text containing "конкурс не состоялся") leave
            // openComp at 5.
            while (rs.next()) {
                double num = rs.getDouble(1);
                //сохранить значения полученные от 2 колонки
                String modePlacing = rs.getString(2);
                //и если тип размещения не нулевой
                if (modePlacing != null) {
                    //то проверить и сохранить для соответсвующей ячейки
                    if (modePlacing.equalsIgnoreCase("У единственного источника"))
                        oneSupp = num;
                    else if (modePlacing.equalsIgnoreCase("Закрытый конкурс"))
                        closComp = num;
                    else if (modePlacing.equalsIgnoreCase("Открытый конкурс") || modePlacing.indexOf("конкурс не состоялся") >= 0)
                        openComp += num;
                    else if (modePlacing.equalsIgnoreCase("Закрытый аукцион"))
                        closAuct = num;
                    else if (modePlacing.equalsIgnoreCase("Аукцион") || modePlacing.indexOf("аукцион не состоялся") >= 0)
                        openAuct += num;
                    else if (modePlacing.equalsIgnoreCase("Аукцион (электронный)"))
                        elAuct += num;
                    else if (modePlacing.equalsIgnoreCase("Запрос котировок"))
                        kotir = num;
                    else if (modePlacing.equalsIgnoreCase("Публичная закупка"))
                        pubPurch = num;
                }
            }
        } finally {
            stmt.close();
        }
        // The electronic auction is kept in elAuct but shown inside the open auction column. The
        // fields keep these values after return, so calcCells can reuse them for the following
        // derived rows.
        fillModePlacings(table, rowIndex, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp,
                pubPurch);
    }

    //заполнить ячейки таблицы для запроса с целочисленным параметром
    private void fillKontractsIntParamYear(Table table, int rowIndex, DBMS db, String query, int param, String year)
            throws SQLException {
        // These locals shadow the shared fields, so this method leaves the values reused by
        // calcCells untouched.
        PreparedStatement stmt = db.prepareStatement(query);
        double openComp = 0;
        double closComp = 0;
        double openAuct = 0;
        double closAuct = 0;
        double kotir = 0;
        double oneSupp = 0;
        double pubPurch = 0;
        try {
            //составить для функции входные параметры
            //добавлять очередной в связи с порядком SQL-вызова
            stmt.setString(1, year);
            stmt.setInt(2, param);
            stmt.setString(3, this.startDate);
            stmt.setString(4, this.endDate);

            //вызвать и получить результат для запроса выборки контрактов за определенный год
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                double num = rs.getDouble(1);
                //сохранить значения полученные от 2 колонки
                String modePlacing = rs.getString(2);
                //и если тип размещения не нулевой
                if (modePlacing != null) {
                    //то проверить и сохранить для соответсвующей ячейки
                    if (modePlacing.equalsIgnoreCase("У единственного источника"))
                        oneSupp = num;
                    else if (modePlacing.equalsIgnoreCase("Закрытый конкурс"))
                        closComp = num;
                    else if (modePlacing.equalsIgnoreCase("Открытый конкурс") || modePlacing.indexOf("конкурс не состоялся") >= 0)
                        openComp += num;
                    else if (modePlacing.equalsIgnoreCase("Закрытый аукцион"))
                        closAuct = num;
                    else if (modePlacing.equalsIgnoreCase("Аукцион")
                            || modePlacing.equalsIgnoreCase("Аукцион (электронный)")
                            || modePlacing.indexOf("аукцион не состоялся") >= 0)
                        openAuct += num;
                    else if (modePlacing.equalsIgnoreCase("Запрос котировок"))
                        kotir = num;
                    else if (modePlacing.equalsIgnoreCase("Публичная закупка"))
                        pubPurch = num;
                }
            }
        } finally {
            stmt.close();
        }
        fillModePlacings(table, rowIndex, openComp, closComp, openAuct, closAuct, kotir, oneSupp, pubPurch);
    }

    //главный обработчик
    private void calcCells(Table table) throws Exception {
        // The connection is locked for the whole fill and released in finally, so every query runs
        // on one connection even when a step throws.
        DBMS db = Session.getCoreManager().getDBMS();
        db.lockConnection();
        try {
            // query1 serves closed competition, single source and public purchase, while query
            // serves the other modes, so each of the two queries counts a different set of modes.
            String query = db.getQuery("FillStatistic.purchaseCard_01");
            String query1 = db.getQuery("FillStatistic.regkkon_01");
//1
            openComp = getQueryMPYear(db, query, "Открытый конкурс", year);
            closComp = getQueryMPYear(db, query1, "Закрытый конкурс", year);
            openAuct = getQueryMPYear(db, query, "Аукцион", year);
            elAuct = getQueryMPYear(db, query, "Аукцион (электронный)", year);
            closAuct = getQueryMPYear(db, query, "Закрытый аукцион", year);
            kotir = getQueryMPYear(db, query, "Запрос котировок", year);
            oneSupp = getQueryMPYear(db, query1, "У единственного источника", year);
            pubPurch = getQueryMPYear(db, query1, "Публичная закупка", year);

            // Row 1 shows open and electronic auctions together, while row 2 below shows
            // electronic auction and quotation alone.
            fillModePlacings(table, 1, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp, pubPurch);
//2
            fillModePlacings(table, 2, 0, 0, elAuct, 0, kotir, 0, 0);
//3
            query = db.getQuery("FillStatistic.decisionFinal_03");
            // Row 3 is the row 1 value minus the decisionFinal_03 count for each of these six
            // modes; e.g. openComp 10 minus 4 gives 6. oneSupp and pubPurch are written as 0 for
            // this row.
            openComp -= getQueryMPYear(db, query, "Открытый конкурс", year);
            closComp -= getQueryMPYear(db, query, "Закрытый конкурс", year);
            openAuct -= getQueryMPYear(db, query, "Аукцион", year);
            elAuct -= getQueryMPYear(db, query, "Аукцион (электронный)", year);
            closAuct -= getQueryMPYear(db, query, "Закрытый аукцион", year);
            kotir -= getQueryMPYear(db, query, "Запрос котировок", year);
            fillModePlacings(table, 3, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//4
            query = db.getQuery("FillStatistic.regkkon_04");
            // This overwrites all eight shared fields, so rows 5 and 6 are built from row 4's
            // results and not from rows 1–3; row 6 therefore repeats row 4.
            fillKontractsYear(table, 4, db, query, year);
//5
            fillModePlacings(table, 5, 0, 0, elAuct, 0, kotir, 0, 0);
//6
            fillModePlacings(table, 6, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp, pubPurch);

//7
            query = db.getQuery("FillStatistic.regkkon_07");
            // Rows 7, 8 and 9 use the same query with selectors 2, 7 and 3, and do not change the
            // shared fields.
            fillKontractsIntParamYear(table, 7, db, query, 2, year);
//8
            fillKontractsIntParamYear(table, 8, db, query, 7, year);
//9
            fillKontractsIntParamYear(table, 9, db, query, 3, year);
//10
            query = db.getQuery("FillStatistic.regkkon_10");
            // Overwrites the shared fields again; oneSupp and pubPurch keep the values from here
            // through row 19, because the protocol rows pass 0 for them explicitly.
            fillKontractsYear(table, 10, db, query, year);

//12
            query = db.getQuery("FillStatistic.protocol_12");
            // OPENING_SUPPLIER is the first parameter for the competition and auction modes and
            // RATING for quotation, so the query's first placeholder selects the protocol kind.
            // Counts come back as ints and are widened into the double fields.
            openComp = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Открытый конкурс");
            closComp = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Закрытый конкурс");
            openAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Аукцион");
            elAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Аукцион (электронный)");
            closAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Закрытый аукцион");
            kotir = getIntQueryParams2(db, query, "RATING", "Запрос котировок");
            // Rows 12, 13 and 14 share these values: 13 keeps only electronic auction and
            // quotation, and 14 repeats 12.
            fillModePlacings(table, 12, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//13
            fillModePlacings(table, 13, 0, 0, elAuct, 0, kotir, 0, 0);
//14
            fillModePlacings(table, 14, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//15
            query = db.getQuery("FillStatistic.protocol_15");
            // Rows 15, 16 and 17 run the same query per mode with the integer selector 2, 7 and 3;
            // each row's six values are re-read before that row is written.
            openComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Открытый конкурс", 2);
            closComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый конкурс", 2);
            openAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион", 2);
            elAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион (электронный)", 2);
            closAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый аукцион", 2);
            kotir = getIntQueryParams3(db, query, "RATING", "Запрос котировок", 2);
            fillModePlacings(table, 15, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//16
            openComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Открытый конкурс", 7);
            closComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый конкурс", 7);
            openAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион", 7);
            elAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион (электронный)", 7);
            closAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый аукцион", 7);
            kotir = getIntQueryParams3(db, query, "RATING", "Запрос котировок", 7);
            fillModePlacings(table, 16, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//17
            openComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Открытый конкурс", 3);
            closComp = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый конкурс", 3);
            openAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион", 3);
            elAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Аукцион (электронный)", 3);
            closAuct = getIntQueryParams3(db, query, "OPENING_SUPPLIER", "Закрытый аукцион", 3);
            kotir = getIntQueryParams3(db, query, "RATING", "Запрос котировок", 3);
            fillModePlacings(table, 17, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);
//18
            query = db.getQuery("FillStatistic.protocol_18");
            // Row 18 asks for the CONS_SUPPLIER protocol for both competition modes but keeps
            // OPENING_SUPPLIER for the auction modes and RATING for quotation.
            openComp = getIntQueryParams2(db, query, "CONS_SUPPLIER", "Открытый конкурс");
            closComp = getIntQueryParams2(db, query, "CONS_SUPPLIER", "Закрытый конкурс");
            openAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Аукцион");
            elAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Аукцион (электронный)");
            closAuct = getIntQueryParams2(db, query, "OPENING_SUPPLIER", "Закрытый аукцион");
            kotir = getIntQueryParams2(db, query, "RATING", "Запрос котировок");
            fillModePlacings(table, 18, openComp, closComp, openAuct + elAuct, closAuct, kotir, 0, 0);

//19
            fillModePlacings(table, 19, 0, 0, elAuct, 0, kotir, 0, 0);

//25
            query = db.getQuery("FillStatistic.decisionFinal_25");
            // fillKontractsYear overwrites every shared field, including oneSupp and pubPurch,
            // which row 27 then writes together with the other modes.
            fillKontractsYear(table, 25, db, query, year);
//26
            fillModePlacings(table, 26, 0, 0, elAuct, 0, kotir, 0, 0);
//27
            fillModePlacings(table, 27, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp, pubPurch);

//28
            query = db.getQuery("FillStatistic.decisionFinal_28");
            // Rows 28–30 repeat the 2, 7, 3 selector pattern of rows 7–9 on the decisionFinal_28
            // query.
            fillKontractsIntParamYear(table, 28, db, query, 2, year);
//29
            fillKontractsIntParamYear(table, 29, db, query, 7, year);
//30
            fillKontractsIntParamYear(table, 30, db, query, 3, year);

//33
            query = db.getQuery("FillStatistic.purchasecard_33");
            // As in row 1, closed competition, single source and public purchase come from the
            // second query; the other modes come from the first.
            query1 = db.getQuery("FillStatistic.regkkon_33");
            openComp = getQueryMPYear(db, query, "Открытый конкурс", year);
            openAuct = getQueryMPYear(db, query, "Аукцион", year);
            elAuct = getQueryMPYear(db, query, "Аукцион (электронный)", year);
            closAuct = getQueryMPYear(db, query, "Закрытый аукцион", year);

            closComp = getQueryMPYear(db, query1, "Закрытый конкурс", year);
            kotir = getQueryMPYear(db, query, "Запрос котировок", year);
            oneSupp = getQueryMPYear(db, query1, "У единственного источника", year);
            pubPurch = getQueryMPYear(db, query1, "Публичная закупка", year);
            fillModePlacings(table, 33, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp, pubPurch);
//34
            query = db.getQuery("FillStatistic.decisionFinal_34");
            // Row 35 below overwrites the fields again right after this row is written, so rows 36
            // and 37 reflect row 35, not row 34.
            fillKontractsYear(table, 34, db, query, year);
//35
            query = db.getQuery("FillStatistic.regkkon_35");
            fillKontractsYear(table, 35, db, query, year);
//36
            fillModePlacings(table, 36, 0, 0, elAuct, 0, kotir, 0, 0);
//37
            fillModePlacings(table, 37, openComp, closComp, openAuct + elAuct, closAuct, kotir, oneSupp,
                    pubPurch);

//38
            query = db.getQuery("FillStatistic.regkkon_38");
            fillKontractsIntParamYear(table, 38, db, query, 2, year);
//39
            fillKontractsIntParamYear(table, 39, db, query, 7, year);
//40
            fillKontractsIntParamYear(table, 40, db, query, 3, year);

//41
            query = db.getQuery("FillStatistic.regkkon_41");
            // Row 41 is the last one written. calcCells writes no cells for rows 11, 20–24, 31 and
            // 32.
            fillKontractsYear(table, 41, db, query, year);
        } catch (SQLException e) {
            // The SQL error is printed and rethrown so invoke can report it; other exception types
            // pass through unchanged. Both go through the finally below.
            e.printStackTrace();
            throw e;
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Запустить обработчик
     *
     * @param acc       доступ к контексту выполнения процедур контекстной обработки
     * @param dc        содержимое документа
     * @param fieldName имя поля
     */
    public void invoke(IEditActionAccess acc, final DocContent dc, String fieldName) {
        // The document content is wrapped so that its fields and the configured table can be
        // reached by name.
        final ManagerFactory factory = new ManagerFactory();
        final Document doc = factory.makeDocument(dc);
        final Table table = doc.table(tableName);
        try {
            if (debug) System.out.println("calcCells started");
            //взять дату документа
            Date docDate = doc.getField("Date").getDateValue();
            //и год в отдельности
            year = doc.getField("Year").getStringValue();
            // java.sql.Date.toString gives yyyy-mm-dd, so fixed substrings pick out year, month
            // and day; endDate becomes yyyy.mm.dd, matching the text format the queries receive.
            String strDate = new java.sql.Date(docDate.getTime()).toString();
            endDate = strDate.substring(0, 4) + "." + strDate.substring(5, 7) + "."
                    + strDate.substring(8, 10);
            // The period always starts on January 1 of the Date field's year and ends on that date
            // itself.
            startDate = strDate.substring(0, 4) + ".01.01";
            if (debug) {
                System.out.println("year: " + year);
                System.out.println("start date: " + startDate);
                System.out.println("end date:   " + endDate);
            }
            // startDate, endDate and year must be set before this call, because every query helper
            // reads them from the fields rather than from arguments.
            calcCells(table);
            if (debug) System.out.println("calcCells finished");
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends here and is shown in an error box, not rethrown; rows already
            // written before the failure stay in the table.
            MsgBox.showErrorMessage("Ошибка заполнения таблицы статистики", e);
        }
    }

}
