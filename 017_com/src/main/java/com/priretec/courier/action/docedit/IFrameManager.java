/*
 * Declares how edit frames for a Doc are looked up and created, each returned as a
 * DocEditController under a parent IActionAccess, plus checks for whether a Doc is shown and
 * whether all edit frames, or those of one folder view, can close.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.action.IActionAccess;

public interface IFrameManager {
    
    DocEditController findFrameForDoc(IActionAccess parent, Doc doc);
    
    DocEditController createDocEditFrameController(IActionAccess parent, Doc doc) throws Exception;
    
    DocEditController createDocEditFrameController(IActionAccess parent, Doc doc, String creteria) throws Exception;
    
    boolean isShowDoc(Doc doc);
    
    void fireFolderViewChange(IFolderView oldView);
    
    boolean isCloseAllEditFrames(IFolderView folderView);
    
    boolean isCloseAllEditFrames();
}
