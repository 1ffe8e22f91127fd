/*
 * Fills the document table "ZAKAZCOST" with a fixed list of 43 statistic rows, each holding a
 * running row number and a label. fillDoc looks up the table and passes it to fillHeader.
 * fillHeader appends the rows in order through addRowInTable, using one counter for both the
 * stored number and the row index.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.fill.AbstractFillProc;

public class FillTableStatistic extends AbstractFillProc {

	public FillTableStatistic() {
		super("Добавить строку");
	}

    /**
     * Appends one row, then writes into it by index num - 1, so num 1 fills index 0. The index
     * only hits the new row if the table held num - 1 rows before the call, so the table must
     * start empty and calls must come in order 1, 2, 3 and so on.
     */
    private void addRowInTable(IDocTable table, String valName, int num){
        table.addRow();
        // The row number is stored as a boxed Integer in the NUMBER_ROW column; the label goes
        // into VAL_NAME.
        table.setValue(new Integer(num), (num - 1), "NUMBER_ROW");
        table.setValue(valName, (num - 1), "VAL_NAME");
    }

    public void fillHeader(IDocTable table){
        // The num++ in each call passes the current value, then advances it. After the last row
        // num is 44, and 43 rows have been added.
        int num = 1;
        addRowInTable(table, "1. Всего проведено торгов (лотов) и других способов закупок", num++);
            // The deeper indentation of sub-rows is only layout in the source; every row is stored
            // the same way, with no level or parent field.
            addRowInTable(table, "из них в электронной форме", num++);
        // Here num is 3, so num-2 gives 1 and the label names the first row. Each later "Из
        // строки" label reaches back the same two rows: 6 names 4, 14 names 12, 20 names 18, 27
        // names 25 and 37 names 35. Adding or removing a row just before such a label shifts that
        // reference.
        addRowInTable(table, "Из стр. " + (num-2) + " - количество торгов (лотов), которые не привели к заключениюю контрактов и сделок", num++);

        addRowInTable(table, "2. Количество заключенных контрактов и сделок", num++);
            addRowInTable(table, "из них по результатам торгов, проведенных в эдектронной форме", num++);
        addRowInTable(table, "Из строки " + (num-2) + " - количество заключенных контрактов и сделок: с отечественными участниками торгов", num++);
            addRowInTable(table, "с субьектами малого предпринимательства", num++);
            addRowInTable(table, "с учреждениями УИС", num++);
            addRowInTable(table, "с организациями инвалидов", num++);

        addRowInTable(table, "3. Расторгнуто контрактов и сделок", num++);
            addRowInTable(table, "в том числе по инициативе заказчика", num++);


        // The numbering inside the labels starts again at "1." for a new group (row 12), and again
        // at row 33. NUMBER_ROW keeps counting without restarting.
        addRowInTable(table, "1. Общее количество заявок, поданных для участия в торгах (лотах) и закупках", num++);
            addRowInTable(table, "из них в торгах, проведенных в электронной форме", num++);
        addRowInTable(table, "Из строки " + (num-2) + ": заявок отечественных участников торгов", num++);
            addRowInTable(table, "заявок субьектов малого предпринимательства", num++);
            addRowInTable(table, "заявок учреждений УИС", num++);
            addRowInTable(table, "заявок организаций инвалидов", num++);

        addRowInTable(table, "2. Не допущено заявок к участию в торгах (лотах) и закупках", num++);
        	addRowInTable(table, "из них в торгах, проведенных в электронной форме", num++);
        addRowInTable(table, "Из строки " + (num-2) + " - по причикам: - участником представлены недостоверные сведения или не представлены документы, определенные законом", num++);
            addRowInTable(table, "- участник не отвечал требованиям, установленным Законом", num++);
            addRowInTable(table, "- участником не внесены денежные средства в качестве обеспечения", num++);
            addRowInTable(table, "- заявка не отвечала требованиям, предусмотренным документацией по закупке", num++);

        addRowInTable(table, "3. Отозвано заявок участников торгов и закупок", num++);

        addRowInTable(table, "4. Количество заявок участников, выигравших торги (лоты) и другие способы закопок", num++);
            addRowInTable(table, "из них, выигравших торги, проведенные в электронной форме", num++);
        addRowInTable(table, "Из строки " + (num-2) + ": заявок отечественных участников торгов", num++);
            addRowInTable(table, "заявок субъектов малого предпринимательства", num++);
            addRowInTable(table, "заявок учреждений УИС", num++);
            addRowInTable(table, "заявок организаций инвалидов", num++);

        addRowInTable(table, "5. Количество обжалований по размещению заказов", num++);

        addRowInTable(table, "6. Количество размещений заказов, признанных недействительными на основании жалоб", num++);

        addRowInTable(table, "1. Общая стоимость лотов (предложений заказчиков), выставленных на торги и другие способы закупки", num++);
        addRowInTable(table, "2. Общая стоимость предложений победителей торгов и других способов закупок", num++);
        addRowInTable(table, "3. Общая стоимость заключенных контрактов и сделок", num++);
            addRowInTable(table, "из них по торгам, проведенным в электронной форме", num++);
        addRowInTable(table, "Из строки " + (num-2) + " - общая стоимость заключенных контрактов и сделок: с отечественными производителями", num++);
            addRowInTable(table, "с субъектами малого предпринимательства", num++);
        addRowInTable(table, "с учреждениями УИС ", num++);
            addRowInTable(table, "с организациями инвалидов", num++);
        addRowInTable(table, "4. Общая стоимость расторгнутых контрактов и сделок.", num++);
        addRowInTable(table, "5. Общая стоимость лотов (предложений заказчиков), которые не привели к заключению контрактов и сделок", num++);
        addRowInTable(table, "6. Затраты заказчика на закупку услуг по организации и проведению торгов и запросов котировок", num++);
    }

    /**
     * The table name is fixed, so fieldName plays no part in which table is filled. Each call adds
     * another 43 rows. A second call on a table that already has rows gives different indices,
     * because addRowInTable writes by index.
     */
    public void fillDoc(DocContent dc, String fieldName) throws Exception {
        IDocTable table = dc.getTable("ZAKAZCOST");
        fillHeader(table);
    }

}
