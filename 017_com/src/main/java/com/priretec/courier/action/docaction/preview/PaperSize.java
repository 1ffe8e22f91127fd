/*
 * Extends Dimension with a display name. toString returns that name, so a combo box of PaperSize
 * entries shows the names.
 */
package com.priretec.courier.action.docaction.preview;

import java.awt.Dimension;

public class PaperSize extends Dimension {
  private String name;

  public PaperSize(String name, int width, int height) {
    super(width, height);
    this.name = name;
  }

  public PaperSize(String name, Dimension d) {
    super(d);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
