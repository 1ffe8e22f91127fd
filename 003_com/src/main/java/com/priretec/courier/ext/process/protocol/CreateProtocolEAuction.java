/*
 * Builds the summary protocol for an electronic auction. validateModePlacing rejects any other
 * placing mode, and fill builds the protocol in a fixed order: fields, number, lots, general
 * table, suppliers, then dictionary values. The supplier table is rebuilt from the
 * "Search.Auction" query for the purchase, and loadRating turns each result row into one supplier
 * row attached to a lot.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import ru.priretec.clf.Log;

/**
 * Процесс <i>Создание протокола подведения итогов электронного аукциона</i>.
 */
public class CreateProtocolEAuction extends CreateProtocolQuotation {

    private Log logger = Log.getLogger(getClass().getName());

    /**
     * Проверить, что создается протокол для электронного аукциона. Если это не
     * так - сгенерировать ошибку.
     */
    @Override
    protected void validateModePlacing() throws Exception {
        // Any purchase that is not an electronic auction stops the process with ECheckFailed.
        if (!isEAuction()) {
            throw new ECheckFailed("Протокол формируется для электронного аукциона");
        }
    }

    @Override
    protected void fill() throws Exception {
        fillFields(protocolRaiting);
        this.generateNumber(protocolRaiting);
        // Lots must be filled before fillTablesFromDict, because loadRating matches each new
        // supplier row to a lot row; with an empty lot table every loaded supplier would be
        // removed again.
        fillLots();
        fillGeneral();
        fillTablesFromDict();
        fillFromDict(protocolRaiting, "Protocol3");
    }

    /**
     * Заполнить таблицы протокола из справочника.
     */
    private void fillTablesFromDict() throws Exception {
        int id = purchase.getId();
        DBMS db = Session.getCoreManager().getDBMS();
        Table tableSupl = getTargetTableSupl();
        // Clearing the supplier rows first makes a refill of an existing protocol replace the
        // supplier list instead of appending to it.
        tableSupl.setCountRows(0);
        // The nested finally blocks close the result set, then the statement, then release the
        // connection lock, so all three are freed even when a row load throws.
        db.lockConnection();
        try {
            PreparedStatement stmt = db.getStatement("Search.Auction");
            stmt.setInt(1, id);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        loadRating(rs);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            db.releaseConnection();
        }
    }

    /**
     * Считать со справочника рейтинг участника и добавить строку с данной
     * информацией в таблицу рейтига участников протокола.
     *
     * @param rs результат запроса к справочнику.
     */
    private void loadRating(ResultSet rs) throws Exception {
        // Выходная таблица строк для поставщика.
        Table tableSupl = getTargetTableSupl();
        // Таблица лотов протокола.
        Table tableLot = getTargetTableLot();
        // The new row always goes at the end, so rowIndex is its index until it is removed.
        int rowIndex = tableSupl.getCountRows();
        tableSupl.addRow(rowIndex);
        TableRow rowSupl = tableSupl.getRow(rowIndex);
        // Result columns are read by position: 1 is the lot number, 2 a timestamp used only for
        // logging, and 3 to 10 are copied as strings.
        final int numberLot = rs.getInt(1);
        Timestamp time = rs.getTimestamp(2);
        if (logger.isDebugEnabled()) {
            logger.finest("load lot: " + numberLot + " time: " + time);
        }
        rowSupl.cell("FILTER").setIntValue(numberLot);
        rowSupl.cell("PRICEOFFER").setStringValue(rs.getString(3));
        rowSupl.cell("INN").setStringValue(rs.getString(4));
        rowSupl.cell("PROPERTY_KIND").setStringValue(rs.getString(5));
        rowSupl.cell("SUPPLIER").setStringValue(rs.getString(6));
        rowSupl.cell("REALADDRESS").setStringValue(rs.getString(7));
        rowSupl.cell("POSTADDRESS").setStringValue(rs.getString(8));
        rowSupl.cell("PHONE").setStringValue(rs.getString(9));
        rowSupl.cell("EMAIL").setStringValue(rs.getString(10));
        rowSupl.cell("DEMANDE").setBoolValue(true);
        // Найти строку лота, к которой относится добавленная строка поставщика.
        int rowIndexLot = tableSupl.findMasterTableRow(tableLot, rowIndex);
        if (logger.isDebugEnabled()) {
            logger.finest("load find lot at " + rowIndexLot + " row");
        }
        if (rowIndexLot >= 0) {
            TableRow rowLot = tableLot.getRow(rowIndexLot);
            rowSupl.cell("VOLUME").setStringValue(rowLot.cell("VOLUME").getStringValue());
            rowSupl.cell("CODEMEAS").setStringValue(rowLot.cell("CODEMEAS").getStringValue());
            // The count includes the row just added, so suppliers are numbered from 1 within each
            // lot; the third row loaded for a lot gets NUMBER_ROW 3.
            int count = tableSupl.getSubTable(tableLot, rowIndexLot).getCountRows();
            rowSupl.cell("NUMBER_ROW").setIntValue(count);
        } else {
            // A supplier whose lot is not found is dropped, so the table keeps only suppliers of
            // lots in the protocol.
            tableSupl.removeRow(rowIndex);
        }
    }
}
