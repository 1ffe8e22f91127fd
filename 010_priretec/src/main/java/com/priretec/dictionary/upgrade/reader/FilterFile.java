/*
 * Splits one XML file into per-correspondent copies, keeping only the insert and update blocks
 * addressed to that correspondent or to "All". Generators are queued as Address targets. When ten
 * are queued, or flush is called, the input is read once and each line is fed to every target,
 * after which the targets are closed and the queue emptied. Input and output both use UTF-8.
 */
package com.priretec.dictionary.upgrade.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FilterFile {

  /**
   * Must be set before the first flush; every batch rereads this same file.
   */
  public void setInputFile(File inputFile) {
    this.inputFile = inputFile;
  }

  private PrintWriter getWriter(File outputFile)
    throws FileNotFoundException, UnsupportedEncodingException
  {
    OutputStream fos = new FileOutputStream(outputFile);
    OutputStreamWriter osw = new OutputStreamWriter(fos, CODEPAGE);
    return new PrintWriter(osw);
  }
	
  private BufferedReader getReader(File inputFile)
    throws FileNotFoundException, UnsupportedEncodingException
  {
    InputStream fis = new FileInputStream(inputFile);
    Reader isr = new InputStreamReader(fis, CODEPAGE);
    return new BufferedReader(isr);
  }

  /**
   * Skips a generator whose output file already exists, so that file is not overwritten. The
   * output file is opened at once, so at most maxListSize writers are open together.
   */
  public void addGenerator(IGenerator generator) throws Exception {
    File file = new File(generator.getFileName());
    String correspondent = generator.getCorrespondent();
    if (file.exists())
      return;
    Address address = new Address(file, correspondent);
    addressList.add(address);
    if (addressList.size() >= maxListSize)
      flush();
  }

  /**
   * One pass over the input serves all queued targets. The finally block closes every writer and
   * clears the queue even if reading fails, so a failed batch is not retried. Prints the batch
   * size and the elapsed milliseconds.
   */
  public void flush() throws Exception {
  int size = addressList.size();
    if (size == 0) {
      return;
    }
    long startTime = System.currentTimeMillis();
    BufferedReader reader = null;
    try {
      reader = getReader(inputFile);
      while (reader.ready()) {
        String line = reader.readLine();
        for (Iterator it = addressList.iterator(); it.hasNext();) {
          Address address = (Address)it.next();
          address.write(line);
        }
      }
    }
    finally {
      if (reader != null)
        reader.close();
      for (Iterator it = addressList.iterator(); it.hasNext();) {
        Address address = (Address)it.next();
        address.close();
      }

      addressList.clear();
    }
    startTime = System.currentTimeMillis() - startTime;
    System.out.println("create backup files " + size
                       + " execute time: " + startTime);
  }

  /**
   * Per-output filter state; ignore is true while the body of a block not addressed to this
   * correspondent is being skipped.
   */
  private class Address{
    Address(File outputFile, String address) throws Exception {
      writer = getWriter(outputFile);
      // The braces match the {address} form that Generator writes into the address attribute.
      checkAddress = '{' + address + '}';
      ignore = false;
    }

    /**
     * Works line by line, so an opening tag and its attribute must sit on one line. Example: with
     * checkAddress "{B}", a line holding insert address="{A}{B}" becomes a bare insert tag, while
     * a block addressed only to "{A}" is dropped through and including its end-tag line.
     */
    void write(String line) {
      if (ignore) {
        if (line.indexOf("</insert>") >= 0 ||
            (line.indexOf("</update>") >= 0)) {
          ignore = false;
        }
      }
      else {
        boolean insert = line.indexOf("<insert") >= 0;
        boolean update = !insert && (line.indexOf("<update") >= 0);
        if (insert || update) {
          // Takes the text between the first and last quote. A matching line with fewer than two
          // quotes is copied unchanged.
          int start = line.indexOf('\"');
          int end = line.lastIndexOf('\"');
          if (start >= 0 && start != end) {
            String addresses = line.substring(start + 1, end);
            // "All" is matched without regard to case.
            boolean isAll = addresses.equalsIgnoreCase(ALL);
            boolean isAddr = !isAll && addresses.indexOf(checkAddress) >= 0;
            if (isAll || isAddr) {
              writer.println(insert ? "<insert>" : "<update>");
            }
            else {
              ignore = true;
            }
            return;
          }
        }
        writer.println(line);
      }
    }

    void close() {
      writer.close();
    }

    PrintWriter writer;
    String checkAddress;
    boolean ignore;
  }

  private static final String CODEPAGE = "UTF-8";
  private static final String ALL = "All";

  private File inputFile;
  private List addressList = new ArrayList();
  /**
   * Number of queued targets that triggers a flush.
   */
  private int maxListSize = 10;

}
