/*
 * Passes each folder selection change to the main access object as the current organization;
 * events with a null source are ignored, and a non-Folder source throws ClassCastException.
 */
package com.priretec.courier.app;

import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Folder;

public class FolderSelectionHandler implements FolderSelectionListener
{
private final IMainActionAccess acc;

public FolderSelectionHandler(IMainActionAccess acc)
{
  this.acc = acc;
}

public void folderSelectionChanged(FolderSelectionEvent evt)
{
  if(evt.getSource() != null)
    acc.setCurrentOrg((Folder) evt.getSource());
}
}
