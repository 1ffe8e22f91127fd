/*
 * String keys for the document quick view: six section names and six matching DocView tab keys,
 * listed in the same order.
 */
package com.priretec.courier.app;

public interface IDocQuickViewConstants
{
  String DOCUMENT = "document";
  String ATTACHES = "attaches";
  String LINKS = "links";
  String SIGNS = "signs";
  String ATTRIBUTES = "attributes";
  String CORRESPONDENTS = "correspondents";

  String DOC_VIEW_DOCUMENT_TAB = "DocView.documentTab";
  String DOC_VIEW_ATTACH_TAB = "DocView.attachTab";
  String DOC_VIEW_LINK_TAB = "DocView.linkTab";
  String DOC_VIEW_SIGN_TAB = "DocView.signTab";
  String DOC_VIEW_ATTRIBUTES_TAB = "DocView.attributesTab";
  String DOC_VIEW_CORRESPONDENTS_TAB = "DocView.correspondentsTab";

}
