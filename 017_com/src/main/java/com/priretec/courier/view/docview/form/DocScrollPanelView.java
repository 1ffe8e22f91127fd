/*
 * A document content view built on its own newly created ScrollPanel.
 */
package com.priretec.courier.view.docview.form;

public class DocScrollPanelView
    extends DocContentView {

  public DocScrollPanelView() {
    super(new ScrollPanel());
  }

}
