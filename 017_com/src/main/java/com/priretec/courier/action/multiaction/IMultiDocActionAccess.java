package com.priretec.courier.action.multiaction;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.Folder;

import java.util.List;

/**
 * Доступ к данным, необходимым для действий над набором документов
 * (экспорт документов, удаление документов и пр.).
 *
 * @see IPacketActionAccess
 */
public interface IMultiDocActionAccess extends IDocActionAccess, IPacketActionAccess {

/**
 * Current folder.
 *
 * @return This current folder.
 */
    public Folder getCurrentFolder();

/**
 * Whether several documents are selected.
 *
 * @return true if several documents are selected.
 */
    public boolean isMultiSelectedDocs();

/**
 * List of selected docs.
 *
 * @return Selected documents.
 */
    public List getSelectedDocs();
}
