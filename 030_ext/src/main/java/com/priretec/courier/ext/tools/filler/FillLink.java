package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.ext.MessagesExtUtil;

/**
 * Геренрация связи (ссылки) между документом и указанным документом.
 */
class FillLink extends Filler{

/**
 * Without a name the link type is unknown, so nothing is created. An unknown type name is
 * swallowed below, so the fill still succeeds and no link is added.
 */
public void fill() throws Exception {
    // ничего не делаем если не задано имя <name> - нельзя определить тип связи
    if (getName() == null || getName().length() <= 0) return;
    try{
        // The link is added to the destination document's links. Its type is the name set from the
        // tag's type attribute.
        Link link = new Link(getDestDoc().getOwnedDoc(), getSrcDoc().getOwnedDoc(), getName(), MessagesExtUtil.getString("tools.filler.FillLink.description"));
        getDestDoc().getLinks().addLink(link);
    }catch(EUnknownLinkType exc){
        // не определен тип ссылки - не устанавливаем ссылки
    }
}

}
