package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.IStateable;
import com.priretec.ui.StateableUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * A generic editor for parameters of attach.
 * It consists of only one panel for entering attach parameters and a save operation.
 	Method <tt>createAttachPanel</tt> returns an instance of the panel class
	given by the attach type.
 */
public class AttachPanel extends JPanel implements IStateable
{

	/**
	 * Given type of attach, returns the panel.
	 */
	public static AttachPanel createAttachPanel(AttachType aType)
	{
		// Builds the panel by reflection from the type's panel class. Any exception yields an
		// EmptyPanel instead.
		AttachPanel attachPanel; 
		try
		{
			// The type is registered before its panel class is requested.
			aType.registerType();
			// The Class is looked up once and cached; a concurrent first call only repeats the
			// lookup.
			attachPanel = createAttachPanel(aType.getAttachPanelClass(), 
					attachTypeClass == null ? (attachTypeClass = classForName("com.priretec.courier.doc.attach.AttachType")) : attachTypeClass, aType);
			
		}catch(Exception ex)
		{
			attachPanel = new EmptyPanel(aType);
		}
		return attachPanel;
	}

	/**
	 * Given instance of attach, returns the panel.
	 */
	public static AttachPanel createAttachPanel(DocAttach docAttach)
	{
		AttachPanel attachPanel; 
		// A null attach gives an EmptyPanel with a null type, whose data stays null.
		if(null == docAttach)
		{
			attachPanel = new EmptyPanel(null);
		}else{
			AttachType aType = docAttach.getAttachType();
			try
			{
				attachPanel = createAttachPanel(aType.getAttachPanelClass(),
						docAttachClass == null ? (docAttachClass = classForName("com.priretec.courier.doc.DocAttach")) : docAttachClass, docAttach);				
			}catch(Exception ex)
			{
				attachPanel = new EmptyPanel(aType);
			}
		}
		return attachPanel;
	}

	/**
	 * The panel class needs a public constructor whose parameter is declared exactly as
	 * paramClass; getConstructor does not match a subtype parameter.
	 */
	private static AttachPanel createAttachPanel(Class attachPanelClass, Class paramClass,
			Object param)throws NoSuchMethodException, InstantiationException,IllegalAccessException, InvocationTargetException
	{
		Constructor ctr = attachPanelClass.getConstructor(paramClass);
		return (AttachPanel)ctr.newInstance(param);

	}


	/**
	 * Attach that may be modified by this panel.
	 */ 	
	protected AttachData data;
	
	/**
	 * A null type leaves data null.
	 */
	protected AttachPanel(AttachType atype) {data = null == atype ? null : atype.createData();}
	protected AttachPanel(DocAttach attach) {data = attach.getData();}

	/**
	 * Checks that the attach data are complete.
	 */
	void save()throws ESaveFailure,EIncompleteAttachDescription
	{
		// The base check only requires a data file; subclasses override save with their own rules.
		if(null == data.getDataFile())
			throw new EIncompleteAttachDescription(Messages.getString("AttachPanel.ERROR_DES")); //$NON-NLS-1$
	}
	/**
	 * Gets a DocAttach from saved data. 
	 */
	public DocAttach getAttach() throws ESaveFailure,EIncompleteAttachDescription
	{
		// Validation runs first, so incomplete data throws before any attach is created. Creation
		// errors are wrapped in ESaveFailure with the cause text appended.
		save();
		try
		{
			return DocAttach.createDocAttach(data);
		}catch(Exception exc)
		{
			throw new ESaveFailure(Messages.getString("AttachPanel.ERR_CREATE_ATTACH")+exc); //$NON-NLS-1$
		}
	}

	public void saveState(Properties prop, String keyPart)
	{
	  StateableUtils.saveComponentState(this, prop, keyPart);
	}
	public void restoreState(Properties prop, String keyPart)
	{
		  StateableUtils.restoreComponentState(this,prop, keyPart);
		  // восстановленный размер делаем предпочтительным
		  super.setPreferredSize(super.getSize());
	}

	protected static String getErrorMsg(String paramName)
	{
		return new StringBuffer(Messages.getString("AttachPanel.ERR_SET_PARAM_MSG")).append(paramName).toString(); //$NON-NLS-1$
	}
	/**
	 * Valid length of string parameter.
	 */
	protected final static int VALID_FIELD_LENGTH = 255;
	static Class attachTypeClass;
	static Class docAttachClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error, which the catch(Exception) blocks in createAttachPanel do not
			// catch.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
}
