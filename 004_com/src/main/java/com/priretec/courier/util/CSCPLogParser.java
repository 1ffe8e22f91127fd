/*
 * Scans CP866-encoded text logs line by line, collecting send and receive records and the client
 * IP addresses from user registrations, then writes per-code CSV reports and a client count
 * summary. parseFile feeds each line to matches and matchesReg; matches groups records in CSCPInfo
 * by the short ddd-ddd-dd code, and matchesReg gathers distinct IPs in ip. All results accumulate
 * in the instance, so every parseFile call must come before createResultFile, as main does.
 */
package com.priretec.courier.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSCPLogParser {

  /**
   * Send line: group 1 is the date, group 7 the short ddd-ddd-dd code and group 9 the long
   * ddd-ddd-dddddd code after the backslash.
   */
  public static Pattern SEND_PATTERN = Pattern
      .compile("(\\d{4}\\.\\d{2}\\.\\d{2})( \\d{2}:\\d{2}:\\d{2},)(\\d{3}-\\d{3}-\\d{6})(.*)(отправлен)(.*)(\\d{3}-\\d{3}-\\d{2})(\\\\)(\\d{3}-\\d{3}-\\d{6})(.*)");

  /**
   * Receive line: the same shape with the codes swapped, so group 7 is the long code and group 9
   * the short one after the backslash.
   */
  public static Pattern RECIVE_PATTERN = Pattern
      .compile("(\\d{4}\\.\\d{2}\\.\\d{2})( \\d{2}:\\d{2}:\\d{2},)(\\d{3}-\\d{3}-\\d{6})(.*)(принят)(.*)(\\d{3}-\\d{3}-\\d{6})(\\\\)(\\d{3}-\\d{3}-\\d{2})(.*)");

  // строка регистрации пользователя; группа 4 - IP-адрес клиента
  public static Pattern REG_PATTERN = Pattern
  .compile("(\\d{4}\\.\\d{2}\\.\\d{2})( \\d{2}:\\d{2}:\\d{2},)(UPDATE_USER \\(Socket\\[addr=\\/)(\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}\\.\\d{1,4})(.*)");

  private CSCPInfo			cscsInfos;

  private List<String> ip;
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
  CSCPLogParser() {

    cscsInfos = new CSCPInfo();
    ip = new ArrayList<String>();
  }

  private void parseFile(String filePath) {
    BufferedReader br = null;
    try {
      String line;
      br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "CP866"));
      while (br.ready()) {

        line = br.readLine();


        // An exception on one line is printed and parsing goes on with the next; failing to open
        // the file ends the call after printing.
        try {
          matches(line);
          matchesReg(line);
        } catch (Exception ex) {
          ex.printStackTrace(System.out);
        }
      }



    } catch (Exception ex) {
      ex.printStackTrace(System.out);
    } finally {

      try {
        if (br != null)
          br.close();
      } catch (Exception ex) {
        ex.printStackTrace(System.out);
      }
    }
  }

  private void matchesReg(String line) throws ParseException {
    
    Calendar c = Calendar.getInstance();
    Calendar calStart = Calendar.getInstance();
    calStart.setTime(sdf.parse("2010.12.20"));

    Matcher matcher_send_message = REG_PATTERN.matcher(line);
    // Both substrings must be present and the whole line must match; each IP is added once,
    // keeping first-seen order.
    if(line.indexOf("UPDATE_USER") != -1 && line.indexOf("регистрация пользователя") != -1){
      if (matcher_send_message.matches()) {
        String ip_ = matcher_send_message.group(4);
            if(!ip.contains(ip_))
            ip.add(ip_);
      }
    }
  }
   
  
  /**
   * Both patterns are tried on every line independently; each match adds one record keyed by the
   * short code, tagged От УПФР for sends and Для УПФР for receives.
   */
  private void matches(String line) {

    Matcher matcher_send_message = SEND_PATTERN.matcher(line);

    if (matcher_send_message.matches()) {

      String date = matcher_send_message.group(1);

      String upfr = matcher_send_message.group(7);
      String cli = matcher_send_message.group(9);

      cscsInfos.add("От УПФР", date, upfr, cli);
    }

    Matcher matcher_recive_message = RECIVE_PATTERN.matcher(line);


    if (matcher_recive_message.matches()) {

      String date = matcher_recive_message.group(1);
      String cli = matcher_recive_message.group(7);

      String upfr = matcher_recive_message.group(9);
      cscsInfos.add("Для УПФР", date, upfr, cli);
    }

  }

  private class CSCPInfo {

    private HashMap<String, List<ClientInfo>> upfrMap = new HashMap<String, List<ClientInfo>>();

    public CSCPInfo() {
    }

    public HashMap<String, List<ClientInfo>> getUpfrMap() {
      return upfrMap;
    }

    /**
     * Appends to the list for upfr, creating it on first use; put stores a new list, and entries
     * under one key keep log order.
     */
    public void add(String sender, String date, String upfr, String cli) {
      List<ClientInfo> clientInfos = upfrMap.get(upfr) != null ? upfrMap.get(upfr) : new ArrayList<ClientInfo>(1);
      clientInfos.add(new ClientInfo(sender, cli, date));	        

      upfrMap.put(upfr, clientInfos);
    }
  }

  private class ClientInfo {

    public ClientInfo(String sender, String client, String date) {
      super();
      this.sender = sender;
      this.client = client;
      this.date = date;
    }

    private String sender;
    private String date;
    private String client;

    public String getSender() {
      return sender;
    }

    public String getDate() {
      return date;
    }

    public String getClient() {
      return client;
    }

  }

  private void createResultFile(String path) {
    HashMap<String, List<ClientInfo>> clientInfoMap = cscsInfos.getUpfrMap();

    // HashMap key order is unspecified, so the order of written files and summary lines is too;
    // each code gets its own <code>_report.csv, overwritten if present.
    Set<String> keySet = clientInfoMap.keySet();
    for (String upfr : keySet) {
      BufferedWriter bw = null;
      try {
        // Uses the platform default charset; the target directory must already exist, otherwise
        // opening fails and the error is only printed.
        bw = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(new File(path, new StringBuilder().append(upfr).append("_report.csv").toString()))));

        bw.write(new StringBuilder().append("от/для ").append(upfr).append(";").append("Страхователь").append(";")
            .append("Дата").append("\n").toString());

        for (ClientInfo cscpInfo : clientInfoMap.get(upfr)) {
          bw.write(new StringBuilder().append(cscpInfo.getSender()).append(";").append(cscpInfo.getClient()).append(";")
              .append(cscpInfo.getDate()).append("\n").toString());
        }
      } catch (Exception ex) {
        ex.printStackTrace(System.out);
      } finally {
        try {
          if (bw != null)
            bw.close();
        } catch (Exception ex) {
          ex.printStackTrace(System.out);
        }
      }
    }

    BufferedWriter bw = null;
    try {
      bw = new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(new File(path, "count_report.txt"))));
      int allCount = 0;
      for (String upfr : keySet) {
        // Counts distinct clients among receive records only. Example: under one code, Для УПФР
        // records from c1, c1 and c2 plus an От УПФР record to c3 give 2.
        List<String> cliCount = new ArrayList<String>(1);
        for (ClientInfo cscpInfo : clientInfoMap.get(upfr)) {
          if (cscpInfo.getSender().equals("Для УПФР") && !cliCount.contains(cscpInfo.getClient())) {
            cliCount.add(cscpInfo.getClient());
          }
        }
        bw.write(new StringBuilder().append(upfr).append(": ").append(cliCount.size()).append("\n").toString());
        // The total adds per-code counts, so a client seen under two codes is counted twice.
        allCount = allCount + cliCount.size();
      }
      bw.write(new StringBuilder().append("Итого клиентов: ").append(allCount).toString());
    } catch (Exception ex) {
      ex.printStackTrace(System.out);
    } finally {
      try {
        if (bw != null)
          bw.close();
      } catch (Exception ex) {
        ex.printStackTrace(System.out);
      }
    }
  }

  public static void main(String[] args) {

    CSCPLogParser cscpLogParser = new CSCPLogParser();
    // Both logs are parsed into the same instance before the reports are written, so the reports
    // and the IP list cover both files.
    cscpLogParser.parseFile("C:\\log\\c201012\\c201012.log");
    cscpLogParser.parseFile("C:\\log\\c201012\\c201101.log");
    cscpLogParser.createResultFile("C:\\Логи CSCP\\Report");
    for (String ip_ : cscpLogParser.ip) {
      System.out.println(ip_);
    }
  }
}
