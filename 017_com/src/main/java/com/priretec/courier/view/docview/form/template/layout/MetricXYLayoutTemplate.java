/*
 * Extends the XY template with a scale. An optional number in "(...)" multiplies the
 * points-per-millimetre factor passed to MetricXYLayout. Child positions still parse as a Point or
 * Rectangle through the inherited parseLayoutConstraints.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;
import com.priretec.ui.layout.MetricXYLayout;

import java.awt.Container;
import java.io.IOException;

public class MetricXYLayoutTemplate extends XYLayoutTemplate {

  /**
   * Used when the arguments are "()" or never parsed. Example: a unit of 10 gives a factor of
   * about 28.35, and 1 gives about 2.83.
   */
  private double unit = 1.0;

  public void setLayout(Container target) {
    // points per millimetre
    target.setLayout(new MetricXYLayout(2.834645669291339*unit));
  }

  public void parseLayoutArguments(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("(")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().word.equals(")")) {
      return;
    }

    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    try {
      unit = Double.parseDouble(par.currToken().word);
    }
    catch(NoSuchMethodError ex) {
      // fallback for runtimes without Double.parseDouble
      unit = new Double(par.currToken().word).doubleValue();
    }

    par.getToken();
    if (!par.currToken().word.equals(")")) {
      throw new ESyntaxError(par.getLoc());
    }
  }

}
