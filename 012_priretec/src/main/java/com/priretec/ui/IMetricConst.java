/*
 * Conversion factors between millimetres, inches and printer units, where MM_TO_PRINTER equals 72
 * / 25.4 and PRINTER_TO_MM is 25.4 / 72.
 */
package com.priretec.ui;

public interface IMetricConst {
   public static final double MM_TO_INCHES = 0.03937007874015748;
   public static final double INCHES_TO_MM = 25.4;
   public static final double MM_TO_PRINTER = 2.834645669291339;
   public static final double PRINTER_TO_MM = 0.35277777777777775;
}
