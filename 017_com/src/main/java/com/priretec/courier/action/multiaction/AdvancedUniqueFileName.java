/*
 * Produces target file names for saving documents in an exchange format, either as one fixed name
 * or as a prefix plus an unused counter. The two non-interactive constructors derive the path,
 * prefix and extension from a given name. The interactive one asks through a save dialog and then
 * a Yes/No/Cancel question. createFileName either reuses the chosen name, asking before it
 * overwrites, or steps the counter until no such file exists. The directory last set on any
 * instance is kept in a static field and opens the next interactive dialog.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.DocFormatFileFilter;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.model.IDocFormatedFileName;
import com.priretec.ui.EUserCancelled;
import com.priretec.util.StringTools;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class AdvancedUniqueFileName implements IDocFormatedFileName
{
	
	private static final char DOT_CHARACTER = '.';

	/**
	 * Shared by all instances: setPath writes it and requestFileName starts the chooser there.
	 */
	private static File lastSelectedPath = null;

	private File path;
	private File originalFileName;
	/**
	 * Incremented before each candidate name is built, so the first generated name uses 1.
	 */
	private int counter;
	private boolean keepOriginalFileName;
	private String ext;
	private String prefix;
	private DBExchangeFormat format;
	private JFileChooser chooser;
	private Component owner;

	public AdvancedUniqueFileName( String originalFileName, boolean keepOriginalFileName, String ext )
	{
		this( originalFileName, keepOriginalFileName, ext, null );
	}

	public AdvancedUniqueFileName( String originalFileName, boolean keepOriginalFileName, String ext, DBExchangeFormat format )
	{
		this.originalFileName = new File( originalFileName );
		setPath( this.originalFileName.getParentFile() );
		this.keepOriginalFileName = keepOriginalFileName;
		this.ext = ext == null ? "" : ext;
		this.format = format;
		prefix = getPrefix();
		// The extension is recomputed when none was given or the original name is kept. It comes
		// from the format if one is set, else from the first dot onward, so a.b.xml gives prefix a
		// and extension .b.xml; a name without a dot gives null.
		if( ext == null || keepOriginalFileName ) {
			this.ext = getExtension();
		}
	}
	
	public AdvancedUniqueFileName( boolean multiDoc, JFileChooser chooser, Component owner ) {
		this.chooser = chooser;
		this.owner = owner;
		ext = "";
		keepOriginalFileName = true;
		requestFileName( multiDoc );
	}
	
	public DBExchangeFormat getFileFormat()
	{
		return format;
	}

	public File createFileName( File dir, Doc doc ) throws Exception
	{
		File res;

		// Both are required; a cancelled dialog or Cancel in requestUniqueName leaves
		// originalFileName null, which ends here as EUserCancelled.
		if( format == null || originalFileName == null )
			throw new EUserCancelled();
		
		if( keepOriginalFileName ) {
			res = new File( path, originalFileName.getName() );

			// Yes overwrites the existing file, No asks for another name and checks that one
			// again, and Cancel or closing the dialog aborts.
			while ( res.exists() ) {
				String message = new StringBuffer("Файл ").append( res.getPath() ).append(" уже существует.")
					.append( "\nЗаменить его?" ).toString();

				int i = JOptionPane.showConfirmDialog( owner, message, "Подтверждение",
					JOptionPane.YES_NO_CANCEL_OPTION);

				if( i == JOptionPane.CANCEL_OPTION || i == JOptionPane.CLOSED_OPTION ) {
					throw new EUserCancelled();
				} else if( i == JOptionPane.NO_OPTION ) {
					res = getFileName( true );
					if( res == null )
						throw new EUserCancelled();
					setPath( res.getParentFile() );
				} else
					break;
			}
		} else {
			// Builds prefix, then counter text, then extension, and repeats until the name is not
			// present in path.
			do {
				StringBuffer s = new StringBuffer( prefix );
				s.append( getNameForCounter() );
				if( ext != null ) {
					s.append( ext );
				}
				res = new File( path, s.toString() );
			} while( res.exists() );
		}
		
		return res;
	}

	private void setPath( File parentFile ) {
		this.path = parentFile;
		lastSelectedPath = path;
	}

	private String getPrefix() {
		String res;
		int index = originalFileName.getName().indexOf( DOT_CHARACTER );
		if( index == -1 )
			res = originalFileName.getName();
		else
			res = originalFileName.getName().substring( 0, index );
		return res;
	}

	private String getExtension() {
		String res = null;
		if( format != null ) {
			res = format.getExtension();
		} else {
			int index = originalFileName.getName().indexOf( DOT_CHARACTER );
			if( index != -1 )
				res = originalFileName.getName().substring( index );
		}
		return res;
	}

	private String getNameForCounter() throws Exception {
		String res;
		counter++;
		res = StringTools.formatNumber( counter, 36, 8 );
		// Once the formatted counter needs more than 8 characters, the counter wraps to 0 and the
		// recursive call restarts it at 1.
		if( res.length() > 8 ) {
			counter = 0;
			res = getNameForCounter();
		}
		return res;
	}
	

	private void requestFileName( boolean multiDoc )
	{
		if( lastSelectedPath != null ) {
			chooser.setCurrentDirectory( lastSelectedPath );
		}

		int val = chooser.showSaveDialog( owner );
		// The format is read from the current filter even when the dialog is not approved; that
		// filter must be a DocFormatFileFilter.
		format = ((DocFormatFileFilter)chooser.getFileFilter()).getFormat();

		if( val == JFileChooser.APPROVE_OPTION ) {
			originalFileName = chooser.getSelectedFile();
			ext = format.getExtension();
			if( ext == null )
				ext = "";
			prefix = getPrefix();
			// A selected name without any dot gets the format's extension appended, so report
			// becomes report.xml for extension .xml; the prefix was taken before this step.
			int index = originalFileName.getName().lastIndexOf( DOT_CHARACTER );
			if( index == -1 )
				originalFileName = new File( originalFileName.getParent(),
				new StringBuffer( originalFileName.getName() ).append( ext ).toString() );
			setPath( originalFileName.getParentFile() );

			// формировать имена файлов на основе имени файла или как
			// уникальные числовые идентификаторы
			requestUniqueName();
		}
	}


	private void requestUniqueName()
	{
		String message = "<html>Дополнять имя файла уникальным<br>числовым идентификатором?</html>";
		int val = JOptionPane.showConfirmDialog( owner, message, "Подтверждение",
			JOptionPane.YES_NO_CANCEL_OPTION);
		// Yes selects counter names and No keeps the chosen name. Closing the dialog is neither
		// Cancel nor No, so it also selects counter names.
		if( val == JOptionPane.CANCEL_OPTION )
			originalFileName = null;
		else
			keepOriginalFileName = val == JOptionPane.NO_OPTION;
	}
	
	
	private File getFileName( boolean onlyName )
	{
		File res;
		// Combo boxes inside the chooser are enabled when onlyName is true and disabled otherwise.
		lockComboBox( onlyName, chooser );
		if( originalFileName != null ) {
			chooser.setCurrentDirectory( originalFileName.getParentFile() );
		}

		int val = chooser.showSaveDialog( owner );
		if( val == JFileChooser.APPROVE_OPTION ) {
			res = chooser.getSelectedFile();
			int index = res.getName().lastIndexOf( DOT_CHARACTER );
			if( index == -1 )
				res = new File( res.getParent(),
					new StringBuffer( res.getName() ).append( ext ).toString() );
		} else
			res = null;

		return res;
	}
	

	private void lockComboBox( boolean lock, Container c )
	{
		Component[] cc = c.getComponents();
		for( int i = 0; i < cc.length; ++i ) {
			if( cc[i] instanceof JComboBox )
				cc[i].setEnabled( lock );
			else if( cc[i] instanceof Container )
				lockComboBox( lock, (Container)cc[i] );
		}
	}

}
