/*
 * Copies the lots and payments of procedures selected in a consolidation document's CP_PROC table
 * into its ConsPurchase and CPPS tables, then sets the STATUS of each selected procedure. Before
 * execute, the caller sets the document and a row map keyed by CP_PROC, and optionally a counter
 * type. For each selected procedure, its CP_LOT and CP_PAYMENT subrows are appended, with columns
 * renamed through fixed maps. Each new lot gets a T_DA_NumberLot from a counter that starts one
 * past the largest existing lot number. Depending on the counter, all new lots share that number
 * or are numbered consecutively.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

public class CopyProcedureToConsolidation
{
    /**
     * Counter type values, compared case-insensitively in makeCounter.
     */
    public static final String COUNTER_ONE = "CounterOne";
    public static final String COUNTER_NEXT = "CounterNext";

    private Document document;
    private Repository repository;
    private Map<String, int[]> mapTableRows;
    /**
     * Null or any unknown value selects the shared-number counter.
     */
    private String counterType;

    public CopyProcedureToConsolidation()
    {
    }

    public Document getDocument()
    {
        return document;
    }

    public void setDocument(Document document)
    {
        this.document = document;
    }

    public Repository getRepository()
    {
        return repository;
    }

    public void setRepository(Repository repository)
    {
        this.repository = repository;
    }

    public Map<String, int[]> getMapTableRows()
    {
        return mapTableRows;
    }

    public void setMapTableRows(Map<String, int[]> mapTableRows)
    {
        this.mapTableRows = mapTableRows;
    }

    public String getCounterType()
    {
        return counterType;
    }

    public void setCounterType(String counterType)
    {
        this.counterType = counterType;
    }


    /**
     * Copies lots and payments of the selected procedures into the
     * consolidated tables and marks the procedures as consolidated.
     */
    public void execute() throws Exception
    {
        int[] rows = getSelectedRows();
        // With no selection, execute leaves the document unchanged, status included.
        if (rows == null || rows.length == 0) return;

        Map<String, String> mapLot = createMapLot();
        Map<String, String> mapPay = createMapPay();

        final Table proc = document.table("CP_PROC");
        final Table procLot = document.table("CP_LOT");
        final Table procPay = document.table("CP_PAYMENT");
        final Table lot = document.table("ConsPurchase");
        final Table pay = document.table("CPPS");

        // new lots are numbered after the largest existing lot number
        int nextNumberLot = calcLastNumberLot(lot) + 1;
        ICounter counter = makeCounter();
        counter.setFirstIndex(nextNumberLot);
        for (int i = 0; i < rows.length; i++)
        {
            // Sub-tables hold only the lot and payment rows linked to this procedure row.
            Table subLot = procLot.getSubTable(proc, rows[i]);
            Table subPay = procPay.getSubTable(proc, rows[i]);

            for (int j = 0; j < subLot.getCountRows(); j++)
            {
                // The row count is the index of the new last row, so every copy is appended after
                // the rows that already exist.
                int indexLot = lot.getCountRows();
                lot.addRow(indexLot);
                // Map keys name ConsPurchase columns and values name CP_LOT columns;
                // T_DA_NumberLot is filled from NUMBERPURCH and then overwritten below.
                ToolsOAPI.copyFields(lot.getRow(indexLot), subLot.getRow(j), mapLot);
                // For existing lots numbered 1, 2 and 5 the counter starts at 6. NextNumber gives
                // three new lots 6, 7 and 8; OneNumber gives 6, 6 and 6.
                lot.cell("T_DA_NumberLot", indexLot).setIntValue(counter.next());
            }

            for (int j = 0; j < subPay.getCountRows(); j++)
            {
                int indexPay = pay.getCountRows();
                pay.addRow(indexPay);
                // Payments get no renumbering; their fields are copied through the payment map
                // only.
                ToolsOAPI.copyFields(pay.getRow(indexPay), subPay.getRow(j), mapPay);
            }
        }

        // Runs only after every selected procedure has been copied.
        changeStatus("консолидировано");
    }

    private int calcLastNumberLot(final Table lot) throws Exception
    {
        final int size = lot.getCountRows();
        // An empty lot table gives 0, so the first new lot is numbered 1.
        return (size == 0) ? 0 : getLastProcedure(lot.getColumn("T_DA_NumberLot"), size);
    }

    // Increments the lot number for every copied lot
    private class NextNumber implements ICounter
    {
        int index;

        public void setFirstIndex(int i)
        {
            index = i;
        }

        public int next()
        {
            // Post-increment returns the current number and then advances, so the first call
            // returns the starting number.
            return index++;
        }
    }

    // Gives all copied lots the same number
    private class OneNumber implements ICounter
    {
        int index;

        public void setFirstIndex(int i)
        {
            index = i;
        }

        public int next()
        {
            // Never advances, so every lot in the run gets the same number.
            return index;
        }
    }

    private interface ICounter
    {
        void setFirstIndex(int i);

        int next();
    }

    private Map<String, String> createMapPay()
    {
        Map<String, String> mapPay = new HashMap<>();
        mapPay.put("T_PS_YEAR", "BUDGETYEAR");
        mapPay.put("T_PS_LS", "LS");
        mapPay.put("T_PS_BillCharge", "BILLCHARGE");
        mapPay.put("T_PS_RazdelCode", "RAZDELCODE");
        mapPay.put("T_PS_TargetCode", "TARGETCODE");
        mapPay.put("T_PS_EconomicCode", "ECONOMCODE");
        mapPay.put("T_PS_KodRas", "KODRAS");
        mapPay.put("T_PS_Fond", "FOND");
        mapPay.put("T_PS_RawCodeZak", "RAWCODEZAK");
        mapPay.put("T_PS_SumPay", "LIMITSUM");
        mapPay.put("CONSPROCNUMBER", "CONSPROCNUMBER");
        return mapPay;
    }

    private Map<String, String> createMapLot()
    {
        Map<String, String> mapLot = new HashMap<>();
        mapLot.put("T_DA_YEAR", "BUDGETYEAR");
        mapLot.put("T_DA_NumberLot", "NUMBERPURCH");
        mapLot.put("T_DA_NameLot", "NAMEPURCH");
        mapLot.put("T_DA_PRID", "RSVDP1");
        mapLot.put("T_DA_OKDPIDNew", "RSVDP2");
        mapLot.put("T_DA_LimitSum", "LIMITSUM");
        mapLot.put("T_DA_Econ", "ECON");
        mapLot.put("T_DA_Volume", "VOLUME");
        mapLot.put("T_DA_CodeMeas", "CODEMEAS");
        mapLot.put("T_DA_ReceiverCode", "RECEIVERCODE");
        mapLot.put("T_DA_Receiver", "RECEIVER");
        mapLot.put("CONSPROCNUMBER", "CONSPROCNUMBER");
        return mapLot;
    }

    int getIntValue(final String value)
    {
        return getIntValue(value, 0);
    }

    int getIntValue(final String value, final int defValue)
    {
        try
        {
            // A null or non-numeric string throws here and falls through to the default.
            return Integer.parseInt(value);
        }
        catch (Exception exc)
        {
        }
        return defValue;
    }

    /**
     * Checks that all given rows hold the same number in the column.
     */
    boolean isEqualsProcedure(final TableColumn column, final int[] rows) throws Exception
    {
        // Needs at least one row. Unparsable cells count as 0, so a cell "abc" equals a cell "0".
        String text = column.cell(rows[0]).getStringValue();
        int value = getIntValue(text);
        for (int i = 1; i < rows.length; i++)
        {
            text = column.cell(rows[i]).getStringValue();
            int num = getIntValue(text);
            if (num != value) return false;
        }
        return true;
    }

    /**
     * Largest number in the first rows of the column, at least 0.
     */
    private int getLastProcedure(final TableColumn column, final int size) throws Exception
    {
        // Starting at 0 means negative and unparsable numbers never raise the maximum.
        int value = 0;
        for (int i = 0; i < size; i++)
        {
            String text = column.cell(i).getStringValue();
            int ic = getIntValue(text);
            if (ic > value) value = ic;
        }
        return value;
    }

    protected void changeStatus(String value) throws Exception
    {
        // Every selected row gets the status, unlike AbstractCreator.changeStatus, which touches
        // only the first.
        int[] rows = getSelectedRows();
        final Table table = getDocument().table("CP_PROC");
        for (int i = 0; i < rows.length; i++)
        {
            int id = rows[i];
            table.cell("STATUS", id).setStringValue(value);
        }
    }

    private int[] getSelectedRows()
    {
        // Null when the map has no CP_PROC entry; execute then returns early.
        return mapTableRows.get("CP_PROC");
    }

    private ICounter makeCounter()
    {
        final String type = getCounterType();
        if (COUNTER_ONE.equalsIgnoreCase(type))
        {
            return new OneNumber();
        }
        else if (COUNTER_NEXT.equalsIgnoreCase(type))
        {
            return new NextNumber();
        }
        else
        {
            return new OneNumber();
        }
    }
}
