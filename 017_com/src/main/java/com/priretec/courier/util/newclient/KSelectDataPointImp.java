/*
 * Loads the result of a single SQL select into memory as strings, with one cell per value, plus
 * the column names. The constructor opens the driver connection, fills a row-major matrix and
 * closes the connection. getDataFromSQL rebuilds the data as a column-major matrix, but it does
 * not open or close the connection, so the caller must do that. Both fill methods run the query
 * twice: the first pass counts the rows and the second copies the values. The query text is
 * static, so a change made through any instance or the static setter affects every later fill in
 * every instance.
 */
package com.priretec.courier.util.newclient;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class KSelectDataPointImp
        implements KSelectDataPoint
{
    /**
     * Uses the static query as it stands at this moment, so the query must be set before
     * construction. The close runs in finally, so the connection is released even when the fill
     * throws its unchecked wrapper.
     */
    public KSelectDataPointImp(KDataDrvPoint _drv)
    {
        this.drv = _drv;
        drv.dbconn();
        try
        {
            getDataExtractionFromSQL();
        }
        finally
        {
            drv.dbclose();
        }
    }

    // Returns the result as [column][row].
    public Object[][] getDataFromSQL()
    {
        int iRSize = 0;
        int iColSize = 0;
        // This result set is replaced at once by executeQuery below; only the statement from the
        // driver is used.
        ResultSet results = drv.getResults();
        Statement state = drv.getState();

        try
        {
            results = state.executeQuery(stSelectQuery);
            ResultSetMetaData rsmd = results.getMetaData();
            iColSize = rsmd.getColumnCount();
            colNameData = new Object[iColSize];
            for (int h = 0; h < iColSize; h++)
            {
                colNameData[h] = rsmd.getColumnName(h + 1);
            }

            // first pass only counts the rows
            while (results.next())
            {
                // After the loop this holds the number of the last row, which is the row count:
                // three rows give 3. An empty result leaves 0, so each column array has length
                // zero.
                iRSize = results.getRow();
            }

            // The layout is [column][row]. For example, four columns and two rows give new
            // Object[4][2].
            objArrayResault = new Object[iColSize][iRSize];
            // The query runs again because the first pass has moved the cursor past the last row.
            results = state.executeQuery(stSelectQuery);
            int i = 0;

            while (results.next())
            {
                for (int ik = 0;ik < objArrayResault.length;ik++)
                {
                    String str = results.getString(ik + 1);
                    for (int j = 0;j < objArrayResault[ik].length;j++)
                    {
                        // A null database value is stored as a single space, so callers never see
                        // null cells.
                        objArrayResault[ik][i] = (str == null ? " " : str);
                    }
                }
                i++;
            }
        }
        catch (SQLException e)
        {
            // The error is passed on unchecked; the fields keep whatever was assigned before it.
            throw new RuntimeException(e);
        }
        return objArrayResault;
    }

    // Fills the result as [row][column].
    private void getDataExtractionFromSQL()
    {
        int iRSize = 0;
        int iColSize = 0;
        ResultSet results = drv.getResults();
        Statement state = drv.getState();

        try
        {
            results = state.executeQuery(stSelectQuery);
            ResultSetMetaData rsmd = results.getMetaData();
            iColSize = rsmd.getColumnCount();
            colNameData = new Object[iColSize];
            for (int h = 0; h < iColSize; h++)
            {
                colNameData[h] = rsmd.getColumnName(h + 1);
            }

            // first pass only counts the rows
            while (results.next())
            {
                iRSize = results.getRow();
            }

            // The layout is [row][column]. For example, two rows of the four default columns give
            // new Object[2][4].
            objArrayResault = new Object[iRSize][iColSize];
            results = state.executeQuery(stSelectQuery);
            int i = 0;

            while (results.next())
            {
                for (int k = 0;k < iColSize;k++)
                {
                    String tmp = results.getString(k + 1);
                    // A null database value becomes a single space here as well.
                    objArrayResault[i][k] = (tmp == null ? " " : tmp);
                }
                i++;
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    public Object[] getArrayOfColumName()
    {
        return colNameData;
    }

    public Object[][] getMatrixOfRowsResault()
    {
        return objArrayResault;
    }

    // get/ set methods

    public void setDrv(KDataDrvPoint drv)
    {
        this.drv = drv;
    }

    public void setSelectQuery(String _stSelectQuery)
    {
        this.stSelectQuery = _stSelectQuery;
    }

    public KDataDrvPoint getDrv()
    {
        return drv;
    }


    public String toString()
    {
        // Besides building the string, this prints two header lines to standard output each time
        // it is called.
        System.out.println("KSelectDataPointImp.toString: ");
        System.out.println(" -------------------------- ");
        String String = "";
        for (int i = 0;i < objArrayResault.length;i++)
        {
            String = String + "";
            for (int j = 0;j < objArrayResault[i].length;j++)
            {
                String = String + "\n objArrayResault["
                         + i + "][" + j + "] = "
                         + objArrayResault[i][j]
                         + "\t";
            }
        }
        String = String + "\n";

        for (int i = 0; i < colNameData.length;i++)
        {
            String = String + "colNameData[" + i + "] = " + colNameData[i]
                     + "\t";
        }

        String = String + "\n";
        return String;
    }
    /**
     * The query is shared by all instances and read by both fill methods.
     */
    public static String getStSelectQuery()
    {
        return stSelectQuery;
    }

    public static void setStSelectQuery(String _SelectQuery)
    {
        stSelectQuery = _SelectQuery;
    }


    // fields
    private static String stSelectQuery = "Select [NAME],[TRIP],[SystemName],[CODE] from [qref_Kod_Plat];";
    private KDataDrvPoint drv;
    /**
     * The empty defaults let the getters and toString run before any fill has succeeded.
     */
    private Object[] colNameData = new Object[0];
    /**
     * The default is a single empty row, so the outer length is 1, not 0.
     */
    private Object[][] objArrayResault =
            {
            new Object[0]};
}
