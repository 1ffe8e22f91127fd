/*
 * Defines a rule by its name, hotkey, and before/after folder and state. Callers set its action
 * access and progress indicator, then call execute on a document list, which returns a list.
 */
package com.priretec.courier.action.rule;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

public interface IRule
{
  String getName();
  
  String getHotkey();

  Folder getFolderBefore();
     
  Folder getFolderAfter();

  DocState getStateBefore();
     
  DocState getStateAfter();
	
	IActionAccess getActionAccess();
  
  void setActionAccess( IActionAccess actionAccess );

	IProgressIndicator getProgressIndicator();

	void setProgressIndicator( IProgressIndicator progressIndicator );

	/**
	 * In RuleDocInvoker, a non-empty returned list is shown in a message dialog when messages are
	 * enabled.
	 */
	List execute( List docList )
    throws Exception;

  public boolean equals( Object obj );
}
