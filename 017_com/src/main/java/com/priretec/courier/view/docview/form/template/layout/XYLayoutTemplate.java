/*
 * Installs an XYLayout and parses child positions from braces: "{x, y}" gives a Point and "{x, y,
 * w, h}" gives a Rectangle. MetricXYLayoutTemplate reuses this parsing unchanged.
 */
package com.priretec.courier.view.docview.form.template.layout;

import com.priretec.courier.view.docview.form.template.LayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;
import com.priretec.ui.layout.XYLayout;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

public class XYLayoutTemplate extends LayoutTemplate {

  public void setLayout(Container target) {
    target.setLayout(new XYLayout());
  }


  public Object parseLayoutConstraints(Parser par) throws IOException, EParseError {
    if (!par.currToken().word.equals("{")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    // Each coordinate must be of token type 1 and is read with Integer.parseInt. If such a word is
    // not a plain integer, parseInt throws NumberFormatException, not an EParseError.
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    int x = Integer.parseInt(par.currToken().word);

    par.getToken();
    if (!par.currToken().word.equals(",")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }

    int y = Integer.parseInt(par.currToken().word);

    par.getToken();
    // A closing brace after two values selects the Point form. Otherwise a comma must follow, and
    // both width and height are required.
    if (par.currToken().word.equals("}")) {
      return new Point(x, y);
    }

    if (!par.currToken().word.equals(",")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    int w = Integer.parseInt(par.currToken().word);

    par.getToken();
    // Three values, as in "{1, 2, 3}", fail here because "}" arrives where the comma before the
    // height is expected.
    if (!par.currToken().word.equals(",")) {
      throw new ESyntaxError(par.getLoc());
    }

    par.getToken();
    if (par.currToken().type != 1) {
      throw new ESyntaxError(par.getLoc());
    }
    int h = Integer.parseInt(par.currToken().word);

    par.getToken();
    if (!par.currToken().word.equals("}")) {
      throw new ESyntaxError(par.getLoc());
    }

    return new Rectangle(x, y, w, h);
  }

}
