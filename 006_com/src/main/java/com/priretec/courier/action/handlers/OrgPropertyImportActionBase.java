/*
 * Imports organisation settings from a zip archive the user picks into a folder under the
 * configured upgrade directory, then offers to end the program so they take effect. execute drives
 * the flow. getFile shows the chooser and the name is checked against two patterns. Each archive
 * entry is then unpacked into a temp file by getUNZipFile and kept in a name-to-file map, and
 * moveFile places those files in the target folder. On an archive or move error, deleteFiles
 * removes the temp files listed in the map.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.StreamPump;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import ru.priretec.core.Log;
import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

public class OrgPropertyImportActionBase implements IOrgPropertyHandler
{
	private Component parentComponent;
	/**
	 * Date pattern for folder names built in moveFile. It is read once from configuration when the
	 * class loads, with yyyy-MM-dd if the key is absent.
	 */
	public static final String pattern = ( ConfigFactory.getDefaultConfig()).getProperty( "Upgrate.pathDateFormat", "yyyy-MM-dd" );
	/**
	 * Matches three digits, dash, three digits, dash, six digits, then .zip in any letter case.
	 * Used by both the chooser filter and the name check in execute.
	 */
	public String FILE_NAME_PATTERN = "\\d{3}-\\d{3}-\\d{6}\\.(z|Z)(i|I)(p|P)";
	/**
	 * Names starting with a yyyy-MM-dd-shaped prefix. execute accepts them, but the chooser filter
	 * only shows names matching FILE_NAME_PATTERN.
	 */
	public final static String STANDARTFILE_NAME_PATTERN = "\\d{4}-\\d{2}-\\d{2}.*";
	
	public void init()
    {
    }

	public void execute( IActionAccess acc )
	{
		init();
		// Must be set before getFile, which uses it as the dialog owner.
		parentComponent = acc.getParentComponent();
		String msg;
		File newClientZipFile;
		try
		{
			newClientZipFile = getFile( "Выбор установочного файла *.zip", "Установочный файл", new File( "." ), FILE_NAME_PATTERN );
		}
		catch( Exception e )
		{
			msg = "Ошибка открытия файла файла *.zip\nСвяжитесь со службой поддержки";
			MsgBox.showErrorMessage( msg );
			Log.error( msg, e );
			return;
		}
		if( newClientZipFile == null )
			return;
		if( !newClientZipFile.getName().matches( FILE_NAME_PATTERN ) && !newClientZipFile.getName().matches( STANDARTFILE_NAME_PATTERN ) )
		{
			JOptionPane.showMessageDialog( UITools.getActiveWindow(), "Выбранный файл не является настроечным!", "Внимание!", JOptionPane.PLAIN_MESSAGE );
			return;
		}
		String upgradeDir = null;
		Map< String, File> unzipFiles = new HashMap< String, File>();
		try
		{
			FileInputStream is = new FileInputStream( newClientZipFile );
			ZipInRus zipInRus = new ZipInRus( is );
			try
			{
				ZipEntryRus zipEntryRus;
				// A directory entry such as "cfg/" only records its name as the target folder, and
				// with several the last one seen wins. A file entry "cfg/a.xml" is keyed as
				// "/a.xml", slash kept, and a later entry with the same key replaces the earlier
				// one in the map.
				while( ( zipEntryRus = zipInRus.getNextEntry() ) != null )
				{
					String fileName = zipEntryRus.getName();
					if( fileName.endsWith( "/" ) )
					{
						upgradeDir = fileName;
						continue;
					}
					if( fileName.indexOf( "/" ) != -1 )
						fileName = fileName.substring( fileName.indexOf( "/" ) );
					// The entry's bytes go to a temp file before the next entry is read, because
					// getNextEntry moves the stream on.
					unzipFiles.put( fileName, getUNZipFile( zipInRus, fileName ) );
					zipInRus.closeEntry();
				}
			}
			finally
			{
				is.close();
				zipInRus.close();
			}
		}
		catch( IOException e )
		{
			MsgBox.showErrorMessage( "Ошибка обработки архива", e );
			// Temp files unpacked before the failure are removed. The chosen archive itself is
			// left as it is.
			deleteFiles( unzipFiles );
			return;
		}
		try
		{
			moveFile( unzipFiles, newClientZipFile.getName(), upgradeDir );
		}
		catch( IOException e )
		{
			MsgBox.showErrorMessage( "Ошибка формирования обновления", e );
			deleteFiles( unzipFiles );
			return;
		}
		// OK_CANCEL dialog whose OK returns the same value as YES_OPTION. OK ends the process with
		// status 50, and Cancel leaves it running.
		if( JOptionPane.showConfirmDialog( UITools.getComponentOwner( parentComponent ),
		                                   "Импорт настроек выполнен.\n"
		                                         + "Для продолжения работы необходимо перезапустить программу!\n Перезапустить программу сейчас?", "Импорт настроек", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.YES_OPTION )
		{
			System.exit( 50 );
		}
	}

	private void moveFile( Map< String, File> unzipFiles, String zipFileName, String upgradeDirName ) throws IOException
	{
		// Base folder from the Upgrade.dir setting, Upgrade by default. A relative value is
		// resolved against the working directory.
		File upgradeDir = new File( ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir","Upgrade"));
		File dir;
		if( upgradeDirName == null )
		{
			// The folder name is the current date in the configured pattern, a dot, then the
			// archive name without ".zip". A name without ".zip" in any letter case is used
			// whole.
			MessageFormat dirFormat = new MessageFormat( "{0,date," + pattern + "}.{1}" );
			int extPos = zipFileName.toUpperCase().lastIndexOf( ".ZIP" );
			dir = new File( upgradeDir,
			                dirFormat.format( new Object[] { new Date(), zipFileName.substring( 0, extPos != -1 ? extPos : zipFileName.length() ) } ) );
		}
		else
			dir = new File( upgradeDir, upgradeDirName );
		// Rejects archive folder names such as ../x whose canonical path leaves the upgrade
		// directory.
		if( !isInside( upgradeDir, dir ) )
			throw new IOException( "Недопустимое имя каталога в архиве: " + upgradeDirName );
		// An existing folder of the same name is deleted first, so files from an earlier import
		// under this name do not remain.
		if( dir.exists() )
			CFile.deleteFiles( new File[] { dir } );
		dir.mkdirs();
		Set< String> keySet = unzipFiles.keySet();
		for( String fileName : keySet )
		{
			// File(File, String) treats a key like /a.xml as relative to dir, giving dir/a.xml.
			File to = new File( dir, fileName );
			if( !isInside( dir, to ) )
				throw new IOException( "Недопустимое имя файла в архиве: " + fileName );
			CFile.moveFile( unzipFiles.get( fileName ), to );
			// The temp copy is removed after the move. The key stays in the map, so deleteFiles
			// later skips it through exists().
			unzipFiles.get( fileName ).delete();
		}
	}

	/**
	 * Compares canonical paths, so .. parts and links are resolved first. Adding the separator to
	 * the prefix keeps /app/UpgradeX from counting as inside /app/Upgrade, while the base itself
	 * counts as inside.
	 */
	private static boolean isInside( File base, File file ) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if( filePath.equals( basePath ) )
			return true;
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		return filePath.startsWith( prefix );
	}
	
	private void deleteFiles( Map< String, File> unzipFiles )
	{
		Set< String> keySet = unzipFiles.keySet();
		for( String fileName : keySet )
			if( unzipFiles.get( fileName ).exists() )
				unzipFiles.get( fileName ).delete();
	}

	/**
	 * Copies what remains of the stream, here the current archive entry, into a new temp file
	 * prefixed with the entry name and with the default .tmp suffix. The output is closed even
	 * when copying fails.
	 */
	private File getUNZipFile( InputStream inputStream, String name ) throws IOException
	{
		File descFile = File.createTempFile( name, null );
		FileOutputStream fos = new FileOutputStream( descFile );
		try
		{
			StreamPump.pumpStreams( inputStream, fos );
		}
		finally
		{
			fos.close();
		}
		return descFile;
	}

	/**
	 * Returns the selected file, or null when the user cancels, which execute treats as a quiet
	 * abort. fileName becomes the filter's description and filter its name regex.
	 */
	protected File getFile( String title, String fileName, File basePath, String filter )
	{
		File file = null;
		AdvancedFileChooser chooser = new AdvancedFileChooser( basePath );
		chooser.setDialogTitle( title );
		chooser.setFileFilter( new CourierZipFileFilter( filter, fileName ) );
		chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		chooser.setMultiSelectionEnabled( true );

		if( chooser.showOpenDialog( UITools.getComponentOwner( parentComponent ) ) == JFileChooser.APPROVE_OPTION )
			file = chooser.getSelectedFile();
		chooser.cancelSelection();
		return file;
	}

	private class CourierZipFileFilter extends FileFilter
	{
		private final String filterFileName;
		private final String desc;

		public CourierZipFileFilter( String filterFileName, String desc )
		{
			this.filterFileName = filterFileName;
			this.desc = desc;
		}

		@Override
		public boolean accept( File f )
		{
			// Directories are always listed so the user can navigate. A null or empty regex lists
			// everything.
			if( f.isDirectory() || filterFileName == null || filterFileName.length() == 0 )
				return true;
			// The name is upper-cased before matching, so the regex must accept upper-case
			// letters, as FILE_NAME_PATTERN does with its (z|Z)-style groups.
			String fname = f.getName().toUpperCase();
			return fname.matches( filterFileName );
		}

		@Override
		public String getDescription()
		{
			return desc;
		}
	}
}
