/*
 * Creates cells whose string content is stored as UTF-16, so Cyrillic header and field text is
 * kept.
 */
package com.priretec.courier.exchange.poi;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

public class ExcelHelper {
  
  public static HSSFCell createCell(HSSFRow row, short column) {
    HSSFCell cell = row.createCell(column);
    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
    return cell;
  }
  
}
