/*
 * Declares how a pension report file is read: a caller sets the file, calls parse, then reads
 * header and pack values through the getters, which reflect the last parse.
 */
package ru.priretec.pens.parser;

import java.io.File;
import java.util.Map;

public interface IPensFileParser {

    public void setFile(File file);

    /**
     * In the shown implementation, false means a header line was missing.
     */
    public boolean parse() throws Exception;

    public String getPeriod();
    public String getYear();
    public String getPeriodRSV();
    public String getPeriodPachIS();
    public String getTypeSved();
    public String getNumberPack();
    public String getRegNumber();
    public String getName();
    /**
     * withZero true keeps the leading zeros of the part after the last hyphen.
     */
    public String getRegNumber6(boolean withZero);
    public String getRegNumber6(boolean withZero, boolean force);
    public boolean isPack();
    public String getTypeSZV();
    public String getKodRegion2();
    public String getKodRain2();
    public String getFileNameTag();
    public String getDocCount();
    public String getTypeForm();
    public String getPeriodKvartal();
    public String getPeriodYear();
    public String getCorrectionsNumber();
    public Map<String, String> getProperties();
    public boolean isNullRaschetRSV();
    public boolean isNullRaschetSZV();
}
