/*
 * Reads a fixed-layout Cp866 text file whose first three lines carry the version, the organisation
 * and the pack description, each split into fields by StringParser. parse() first reads up to the
 * fourth line twice, once to test whether its second field is the quoted pack marker and once to
 * take the document type. It then reads lines one to three in order through readPackHeader,
 * readPackBoss and readPack. All results sit in instance fields, so one parser can be reused
 * through setFile, and the getters are meaningful only after parse.
 */
package ru.priretec.pens.parser;

import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class PensFileParser implements IPensFileParser {
  private static final String ATTR_CP_FILE = "Cp866";
  private static final String ATTR_HEADER_PACK = "\"ВУПЛ\"";

  private File file;
  private List parsed;
  /**
   * Set to false by any of the three read steps that reaches end of file; parse resets it to true
   * first.
   */
  private boolean isParse = true;

  private String version = "";
  private String regNumber = "";
  private String inn = "";
  private String kpp = "";
  private String name = "";
  private String typePack = "";
  private String typeOpis = "";
  private String dateOpis = "";
  private String period = "";
  private boolean isPack;
  private String typeSved = "";
  private String numberPack = "";
  private String typeSZV = "";
  private String type12 = "";

  public PensFileParser(File file) {
    this.file = file;
  }

  public PensFileParser() {
  }

  public void setFile(File file) {
    this.file = file;
  }

  /**
   * Each call opens the file three times. IndexOutOfBoundsException escapes when a line has more
   * than one field but too few for the indexes read; for example, a third line with five fields
   * fails at get(6).
   */
  public boolean parse() throws IOException, IndexOutOfBoundsException {
    isParse = true;
    isPack = isPackFile(file);
    typeSved = getTypeSvedFile(file);
    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
    try {
      // Order matters because each step reads the next line, so header, organisation and pack must
      // be lines one, two and three. All three run even after an earlier one has hit end of file.
      readPackHeader(bufferReader);
      readPackBoss(bufferReader);
      readPack(bufferReader);
    } finally {
      bufferReader.close();
    }
    // A failed parse never reports a pack, whatever the fourth line said.
    if (!isParse)
      isPack = false;
    return isParse;
  }

  private String getTypeSvedFile(File file) throws IOException {
    String buff = "";
    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
    // Keeps only the last line read, at most the fourth; a shorter file yields its last line
    // instead.
    for (int i = 0; i < 4 && bufferReader.ready(); i++)
      buff = bufferReader.readLine();
    parsed = StringParser.parse(buff);
    bufferReader.close();
    if (parsed.size() > 1)
      return delQuote((String)parsed.get(1));
    return "";
  }

  private boolean isPackFile(File file) throws IOException {
    String buff = "";
    boolean retValue = false;
    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
    for (int i = 0; i < 4 && bufferReader.ready(); i++) {
      buff = bufferReader.readLine();
    }
    parsed = StringParser.parse(buff);
    // Compared with its quotes still on, since ATTR_HEADER_PACK includes them.
    if (parsed.size() > 1 && parsed.get(1).equals(ATTR_HEADER_PACK)) {
      retValue = true;
    }
    bufferReader.close();
    return retValue;
  }

  private void readPack(BufferedReader bufferReader) throws IOException {
    String buff = bufferReader.readLine();
    if (buff == null) {
      isParse = false;
      return;
    }

    parsed = StringParser.parse(buff);
    // A line with one field or none leaves the previous values in place, so a reused parser keeps
    // data from the file it read before.
    if (parsed.size() <= 1)
      return;

    // Needs at least twelve fields; indexes 0, 5, 7, 8 and 9 are not read.
    numberPack = (String)parsed.get(1);
    typePack = (String)parsed.get(2);
    typeOpis = (String)parsed.get(3);
    dateOpis = (String)parsed.get(4);
    period = (String)parsed.get(6);
    typeSZV = (String)parsed.get(10);
    type12 = (String)parsed.get(11);
  }

  private void readPackBoss(BufferedReader bufferReader) throws IOException {
    String buff = bufferReader.readLine();
    if (buff == null) {
      isParse = false;
      return;
    }
    parsed = StringParser.parse(buff);
    if (parsed.size() <= 1)
      return;
    // Index 1 is skipped; the line needs at least six fields.
    regNumber = (String)parsed.get(2);
    inn = (String)parsed.get(3);
    kpp = (String)parsed.get(4);
    name = (String)parsed.get(5);
  }

  private void readPackHeader(BufferedReader bufferReader) throws IOException {
    String buff = bufferReader.readLine();
    if (buff == null) {
      isParse = false;
      return;
    }
    parsed = StringParser.parse(buff);
    if (parsed.size() <= 1)
      return;
    version = (String)parsed.get(1);
  }

  private String delQuote(String value) {
    String buff = value;
    // Strips a leading quote, then a trailing one only if the leading one was there, so "ABC"
    // becomes ABC while ABC" is returned unchanged.
    if (buff != null && buff.length() > 0 && buff.substring(0, 1).equals("\"")) {
      buff = buff.substring(1);
      if (buff.substring(buff.length() - 1).equals("\""))
        buff = buff.substring(0, buff.length() - 1);
    }
    return buff;
  }

  public boolean isParse() {
    return isParse;
  }

  public String getVersion() {
    return delQuote(version);
  }

  /**
   * Here true returns the stored text with its quotes and false returns it stripped; every boolean
   * getter below follows the same rule.
   */
  public String getVersion(boolean delQuote) {
    if (delQuote)
      return version;
    return getVersion();
  }

  public String getRegNumber6() {
    return getRegNumber6(true);
  }

  public String getKodRegion2(){
    String buff = getRegNumber(false);
    // Takes the characters at indexes 1 and 2 of the unquoted number, so 075-012-003456 gives 75.
    return StringTools.padLeft(buff.substring(1,3),2,'0');
  }

  public String getKodRain2(){
    String buff = getRegNumber(false);
    // Indexes 5 and 6 of the unquoted number, so 075-012-003456 gives 12.
    return StringTools.padLeft(buff.substring(5,7),2,'0');
  }

  public String getFileNameTag(){
    // Always empty for this parser; getDocCount below also returns an empty string.
    return "";
  }

  public String getRegNumber6(boolean del0, boolean sozv3) {
    // sozv3 is ignored.
    return getRegNumber6(del0);
  }


  public String getRegNumber6(boolean del0) {
    // Takes the part after the last dash, and no dash gives null. With del0 true the part is
    // returned as is, e.g. 003456; with false, leading zeros are dropped to give 3456, and a part
    // made only of zeros gives null.
    int index = delQuote(regNumber).lastIndexOf("-");
    if (index < 0)
      return null;

    String regNum = delQuote(regNumber).substring(index + 1);

    if (del0)
      return regNum;

    String sym;
    for (int i = 0; i < regNum.length(); i++) {
      sym = regNum.substring(i, i + 1);
      if (sym.equals("0"))
        continue;
      return regNum.substring(i);
    }
    return null;
  }


  public String getRegNumber() {
    return delQuote(regNumber);
  }

  public String getRegNumber(boolean delQuote) {
    if (delQuote)
      return regNumber;
    return getRegNumber();
  }

  public String getInn() {
    return delQuote(inn);
  }

  public String getInn(boolean delQuote) {
    if (delQuote)
      return inn;
    return getInn();
  }

  public String getKpp() {
    return delQuote(kpp);
  }

  public String getKpp(boolean delQuote) {
    if (delQuote)
      return kpp;
    return getKpp();
  }

  public String getName() {
    return delQuote(name);
  }

  public String getName(boolean delQuote) {
    if (delQuote)
      return name;
    return getName();
  }

  public String getTypePack() {
    return delQuote(typePack);
  }

  public String getTypePack(boolean delQuote) {
    if (delQuote)
      return typePack;
    return getTypePack();
  }

  public String getTypeOpis() {
    return delQuote(typeOpis);
  }

  public String getTypeOpis(boolean delQuote) {
    if (delQuote)
      return typeOpis;
    return getTypeOpis();
  }

  public String getDateOpis() {
    return delQuote(dateOpis);
  }

  public String getDateOpis(boolean delQuote) {
    if (delQuote)
      return dateOpis;
    return getDateOpis();
  }

  public String getPeriod() {
    return delQuote(period);
  }

  public String getPeriod(boolean delQuote) {
    if (delQuote)
      return period;
    return getPeriod();
  }

  public boolean isPack() {
    return isPack;
  }

  public String getTypeSved() {
    // Already unquoted by getTypeSvedFile, so there is no boolean variant.
    return typeSved;
  }

  public String getNumberPack() {
    return delQuote(numberPack);
  }

  public String getTypeSZV(boolean delQuote) {
    if (delQuote)
      return typeSZV;
    return getTypeSZV();
  }

  public String getTypeSZV() {
    return delQuote(typeSZV);
  }

  public String getDocCount(){
    return "";
  }

  public String getType12(boolean delQuote) {
    if (delQuote)
      return type12;
    return getType12();
  }

  public String getType12() {
    return delQuote(type12);
  }

}
