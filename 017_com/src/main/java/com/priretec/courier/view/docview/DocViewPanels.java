/*
 * Lists the six panel kinds that make up the document view.
 */
package com.priretec.courier.view.docview;

public enum DocViewPanels
{
   DocViewPanel, LinkPanel, AddrPanel, AttachPanel, DocAttribPanel, SignPanel;
}
