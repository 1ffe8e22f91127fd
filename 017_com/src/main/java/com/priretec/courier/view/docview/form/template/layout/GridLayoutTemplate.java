/*
 * Reads row and column counts from "(rows, cols)" into fields and later builds a GridLayout from
 * them.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.awt.Container;
import java.awt.GridLayout;
import java.io.IOException;

public class GridLayoutTemplate extends LayoutTemplate {

  /**
   * Both stay 0 until parseLayoutArguments runs. GridLayout throws IllegalArgumentException when
   * rows and columns are both zero, so setLayout depends on parsing first.
   */
  private int rows;
  private int cols;

  public void setLayout(Container target) {
    target.setLayout(new GridLayout(rows, cols));
  }

  public void parseLayoutArguments(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("(")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    // Both counts are required, so an empty list or a name fails here.
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    // Example: "(2, 3)" sets rows to 2 and cols to 3.
    rows = Integer.parseInt(par.currToken().word);

    par.getToken();
    if (!par.currToken().word.equals(",")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    cols = Integer.parseInt(par.currToken().word);

    par.getToken();
    if (!par.currToken().word.equals(")")) {
      throw new ESyntaxError(par.getLoc());
    }
  }

}
