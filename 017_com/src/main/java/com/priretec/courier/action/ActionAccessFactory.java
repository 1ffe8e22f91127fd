/*
 * Wraps an action access in an invoker object that pairs the caller's parent component with the
 * wrapped object's state holder, choosing the richest wrapper the object's runtime type allows.
 * The multi-document check runs first, so an object matching both interfaces gets the
 * multi-document wrapper; anything else gets the plain one. Document and folder queries on the
 * wrappers are forwarded to the wrapped access on every call.
 */
package com.priretec.courier.action;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

public class ActionAccessFactory {
	/**
	 * Example: a plain IActionAccess falls through both instanceof checks and ends up in an
	 * InvokerActionAccess, which exposes only the parent component and state holder.
	 */
	public static IActionAccess makeActionAccess(final IActionAccess acc, Component parentComponent) {
		IActionAccess result = null;
		if (acc instanceof IMultiDocActionAccess) {
			result = new InvokerMultiDocActionAccess((IMultiDocActionAccess) acc, parentComponent);
		} else if (acc instanceof IDocActionAccess) {
			result = new InvokerDocActionAccess((IDocActionAccess) acc, parentComponent);
		} else {
			result = new InvokerActionAccess(acc, parentComponent);
		}
		
		return result;
	}
	
	static class InvokerActionAccess implements IActionAccess {
		/**
		 * Taken from the caller, not from the wrapped access, so the invoker can report a
		 * different parent component than acc would.
		 */
		Component parentComponent;
		Properties properties;
		
		InvokerActionAccess(IActionAccess acc, Component parentComponent) {
			this.parentComponent = parentComponent;
			// Read once at construction, so later getStateHolder calls return the object acc gave
			// back at that moment, not a fresh call to acc.
			properties = acc.getStateHolder();
		}
		public Component getParentComponent() {
			return parentComponent;
		}
		public Properties getStateHolder() {
			return properties;
		}
	}
	
	/**
	 * IActonAccess implementation for Action objects which operate with single Document.
	 */
	static class InvokerDocActionAccess extends ActionAccessFactory.InvokerActionAccess
							implements IDocActionAccess {
		
		/**
		 * Kept separately from the inherited fields because document queries are answered live by
		 * this object.
		 */
		private final IDocActionAccess docActionAccess;
		
		InvokerDocActionAccess(IDocActionAccess acc, Component parentComponent) {
			super(acc, parentComponent);
			docActionAccess = acc;
		}
		
		public Doc getCurrentDoc() {
			return docActionAccess.getCurrentDoc();
		}
	
		public DocContent getDocContent() {
			return docActionAccess.getDocContent();
		}
	
		public boolean isContentActual() {
			return docActionAccess.isContentActual();
		}
	}
	
	static class InvokerMultiDocActionAccess	extends ActionAccessFactory.InvokerActionAccess
												implements IMultiDocActionAccess {
		/**
		 * Every folder, selection, packed-action and document call is passed straight to this
		 * object, with nothing cached.
		 */
		private final IMultiDocActionAccess parent;
		
		InvokerMultiDocActionAccess(IMultiDocActionAccess parent, Component parentComponent) {
			super(parent, parentComponent);
			this.parent = parent;
		}
		public Folder getCurrentFolder() {
			return parent.getCurrentFolder();
		}
	
		public List<Doc> getSelectedDocs() {
			return parent.getSelectedDocs();
		}
	
		public boolean isMultiSelectedDocs() {
			return parent.isMultiSelectedDocs();
		}
	
		public void beginPackedAction() {
			parent.beginPackedAction();
		}
	
		public void endPackedAction() {
			parent.endPackedAction();
		}
		public Doc getCurrentDoc() {
			return parent.getCurrentDoc();
		}
	
		public DocContent getDocContent() {
			return parent.getDocContent();
		}
	
		public boolean isContentActual() {
			return parent.isContentActual();
		}
	}
}
