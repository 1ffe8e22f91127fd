package ru.priretec.courier.auto.common;

import com.priretec.util.PackRoutine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import ru.priretec.core.Log;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * Zips sourceFolder into an archive whose name is archiveNamePattern formatted with the previous
 * day's date. initialize() configures it and execute() performs the work.
 */
public class PackProcedure implements Procedure {

    /** argument that specifies the compression level for zipping. It is an optional argument.In case it is absent, no compression will take place.
     * It can take values "STORED","DEFLATED" (the same as 8), or arbitrary value between 0 and 9.In case of the absence of this argument
     * it just joins files to archive without compression*/
    public static final String COMPRESSION_LEVEL_ATTRIBUTE_NAME = "compression-level";
    /** argument that specifies the folder to be archived.It is not an optional argument.
     * In case it is absent, no archivation will take place*/
    public static final String SOURCE_FOLDER_ATTRIBUTE_NAME = "source-folder";
    /** argument that specifies pattern for the archive name. It has nothing to do with the directory structure in the
     * archive so it is possible to use '/' signs in order to have several directories with archive files */
    public static final String ARCHIVE_NAME_PATTERN = "archive-name-pattern";
    /** if set to string "true" (@see {@link Boolean#parseBoolean(java.lang.String) }) will clean up the source folder after successful archiving,
     * and nothing to do in case of an exception.
     * Optional argument that in case of its absence (or its value to be "false") will not clean the source folder*/
    public static final String CLEAN_SOURCE_FOLDER = "clean-source-folder";
    /** by default the archive file will be named 'yesterday.zip' and stored in a separate folder */
    public static final String DEFAULT_ARCHIVE_NAME_PATTERN = "'Archive/'yyyyMMdd'.zip'";

    /** constants for compression modes that are supposed to be specified as argument for the compression level */
    private static final String STORED_LEVEL = "STORED";
    private static final String DEFLATED_LEVEL = "DEFLATED";
    /** constants expressed in digital values for the compression level */
    private static final int MAX_COMPRESSION_LEVEL = 9;
    private static final int MIN_COMPRESSION_LEVEL = 0;
    /**container of the compression level attribute. It affects on affectivity of compression of archive being created*/
    private int compressionLevel = MIN_COMPRESSION_LEVEL;
    /** container of the directory that is to archived*/
    private File sourceFolder = null;
    /** container of the pattern for the archive file name*/
    private String archiveNamePattern = DEFAULT_ARCHIVE_NAME_PATTERN;
    /** container for the flag that defines, wheather to clean source folder after archiving or not*/
    private boolean cleanSourceFolder = false;

    public Object execute(ExecutionContext context, Object[] userArgs) throws Exception{
        // initialize() only logs when source-folder is missing, nonexistent or not a directory. In
        // those cases sourceFolder is still null here.
        PackRoutine pr = new PackRoutine(sourceFolder, getJarFile(), compressionLevel);
        int result = pr.pack();
        // Cleaning happens after pack() returns, whatever count it reports. If pack() throws, the
        // folder is left untouched.
        if(cleanSourceFolder){
            PackRoutine.clearFolder(sourceFolder);
        }
        return result;       
    }

    public void initialize(Map args) throws ProcedureInitializationException {

        if (args != null) {

            // initializing compression level
            String temp = null;
            // Values are read through toString(), so non-String map entries are accepted by their
            // string form.
            if(args.get(COMPRESSION_LEVEL_ATTRIBUTE_NAME) != null){
                temp = args.get(COMPRESSION_LEVEL_ATTRIBUTE_NAME).toString();
            }
            if(temp != null){
                if(temp.equalsIgnoreCase(STORED_LEVEL)){
                    // STORED gives the same level as the default, 0.
                    compressionLevel = MIN_COMPRESSION_LEVEL;
                }else if(temp.equalsIgnoreCase(DEFLATED_LEVEL)){
                    compressionLevel = 8;
                }else{
                    try {
                        int intValue = Integer.parseInt(temp);
                        // Only 0..9 inclusive is accepted. Out-of-range or non-numeric text keeps
                        // the current value, which is 0 unless an earlier initialize() changed it.
                        if(intValue <= MAX_COMPRESSION_LEVEL && intValue >= MIN_COMPRESSION_LEVEL){
                            compressionLevel = intValue;
                        }else{
                            Log.warn("the specified compression-level is invalid. The default compression-level will be used.");
                        }                        
                    }catch (NumberFormatException nfe){
                        Log.warn("the specified compression-level is invalid. The default compression-level will be used.");
                    }
                }
            }

            // initializing a source folder
            temp = null;
            if(args.get(SOURCE_FOLDER_ATTRIBUTE_NAME) != null){
                temp = args.get(SOURCE_FOLDER_ATTRIBUTE_NAME).toString();
            }
            if(temp != null){
                // A relative path resolves against the process working directory.
                File tempFile = new File(temp);
                if(!tempFile.exists()){
                    Log.error("The specified source-folder does not exist. The folder is not supposed to be created by this procedure! " +
                            " No archivation will take place!");
                }else if(!tempFile.isDirectory()){
                    Log.error("The specified source-folder is not a directory! No archivation will take place!");
                }else{
                    sourceFolder = tempFile;
                }
            }else{
                Log.error("The source-folder is not specified! No archivation will take place!");
            }

            // initializing archive name pattern if specified
            temp = null;
            if(args.get(ARCHIVE_NAME_PATTERN) != null){
                temp = args.get(ARCHIVE_NAME_PATTERN).toString();
            }
            if(temp != null){
                try{
                    // The SimpleDateFormat is built only to validate the pattern, which throws
                    // IllegalArgumentException if malformed. Text in single quotes is literal.
                    // Unquoted letters are pattern letters, so a folder name must be quoted as in
                    // the default.
                    new SimpleDateFormat(temp);
                }catch (IllegalArgumentException iae){
                    Log.warn("The specified pattern for the archive name is invalid! The default pattern will be used!");
                    temp = DEFAULT_ARCHIVE_NAME_PATTERN;
                }
                archiveNamePattern = temp;
                Log.info("Archive name pattern was set to " + temp);
            }else{
                Log.warn("The pattern for the archive name is not specified! The default pattern will be used!");
            }

            // initializing the cleanSourceFolder flag
            temp = null;
            if(args.get(CLEAN_SOURCE_FOLDER) != null){
                temp = args.get(CLEAN_SOURCE_FOLDER).toString();
            }
            if(temp != null){
                // Only "true" in any letter case gives true. Every other value, including "yes" or
                // "1", gives false.
                cleanSourceFolder = Boolean.parseBoolean(temp);
                Log.info("The \"clean-source-folder\" property is parsed as: " + cleanSourceFolder);
            }else{
                Log.info("The \"clean-source-folder\" property is not specified. The default value will be used: false.");
            }
            
        } else {
            // With a null map every field keeps its default and sourceFolder stays null.
            Log.error("the args map is empty! At least the source-folder argument MUST be specified! No archivation will take place!");
        }
    }

    /** in the reality in the beginning of a day (or later actually) this procedure works with archiving the
       * folder with documents created yesterday, so it is necessary to cast to the zip file's name pattern the yesterday date
       *
       * @return a File object that refers to the future zip file that is intended to be created in this folder
      */
    private File getJarFile(){
        Calendar calendar = Calendar.getInstance();
        // Subtracts one calendar day in the default time zone, in which the result is also
        // formatted.
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String archiveName = new SimpleDateFormat(archiveNamePattern).format(date);
        // A relative archive name resolves against the working directory. With the default pattern
        // a run on any day produces Archive/<previous day as yyyyMMdd>.zip.
        return new File(archiveName);
    }
}
