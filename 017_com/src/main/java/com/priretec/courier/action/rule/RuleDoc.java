/*
 * Adds a multi-document action access view to a rule and maps getFolderFrom/getFolderTo onto the
 * before/after folders. The inner access is bound to its RuleDoc instance and created once, so
 * getMultiDocActionAccess always returns the same object. It reports the before folder as current
 * and always claims a multi-selection. Its document, selection and content getters all return
 * null, and begin/end packed action do nothing.
 */
package com.priretec.courier.action.rule;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

public class RuleDoc
  extends Rule
{
	private RuleMultiDocActionAccess multiAccess = null;

  public RuleDoc()
  {
		multiAccess = new RuleMultiDocActionAccess();
  }
  
  public Folder getFolderFrom()
  {
    return getFolderBefore();
  }
   
  public Folder getFolderTo()
  {
    return getFolderAfter();
  }
  
  public IMultiDocActionAccess getMultiDocActionAccess()
  {
		return( multiAccess );
  }

	
  class RuleMultiDocActionAccess
    implements IMultiDocActionAccess
  {
		public RuleMultiDocActionAccess()
		{
		}
		
    public Folder getCurrentFolder()
    {
      return( RuleDoc.this.getFolderBefore() );
    }
    
    public boolean isMultiSelectedDocs()
    {
			return( true );
    }

    public List getSelectedDocs()
    {
			// Returns null rather than an empty list, so callers must handle null.
			return( null );
    }

    public void beginPackedAction()
    {
    }

    public void endPackedAction()
    {
    }

    public Doc getCurrentDoc()
    {
			return( null );
    }
    
    public boolean isContentActual()
    {
			return( true );
    }

    public DocContent getDocContent()
    {
			return( null );
    }

		public Properties getStateHolder()
		{
			// The rule's action access is read on every call, so a later setActionAccess is seen;
			// with none set, null is returned.
			IActionAccess acc = RuleDoc.this.getActionAccess();
			return( (acc != null) ? acc.getStateHolder() : null );
		}

    public Component getParentComponent()
    {
			IActionAccess acc = RuleDoc.this.getActionAccess();
			return( acc != null ? acc.getParentComponent() : null );
    }
  }
}
