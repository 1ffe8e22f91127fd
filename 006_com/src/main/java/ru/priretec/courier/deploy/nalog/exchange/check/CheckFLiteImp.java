/*
 * Runs a CheckFLite format check on the inherited file and returns the error text, or null when
 * there is none. initParam sets three settings from name/value pairs: the temp directory, the
 * description directory and the encoding, which defaults to Windows-1251. check needs the
 * directories set first, and writes errors to a file named after the checked file plus ".err".
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.check.CheckFLite;

import java.io.File;

public class CheckFLiteImp extends AbstractCheck {

	private static String TEMP = "tmpPath";
	private static String CODING = "coding";
	private static String X_DESC_DIR = "xDescDir";
        
        private static final String ATTR_DEFAULT_FILE_ERROR = "TMP";
        private static final String ATTR_DEFAULT_X_DESC_DIR = "Nalog/XML";

	public String tmp_dir;
	public String coding = "Windows-1251";
        public String xDescDir;
        

	@Override
	protected void initParam(String name, String value) {
		
		if (name.equals(TEMP)) {
			
                        tmp_dir = getPath(value, ATTR_DEFAULT_FILE_ERROR);
                
                } else if (name.equals(X_DESC_DIR)) {
                        
                        xDescDir = getPath(value, ATTR_DEFAULT_X_DESC_DIR);    
                    
                } else if (name.equals(CODING)) {
    
                    // A null or blank value keeps the Windows-1251 default.
                    if (value != null && !value.trim().isEmpty()) {
			coding = value;
                    }
		}
	}
        

	
	
	/**
	 * Проверка на соответствие формата
	 */
	@Override
	public String check() throws Exception {

		File errors_file = new File(tmp_dir, file.getName() + ".err");
		
		try {

			CheckFLite cfl = new CheckFLite();
			
			cfl.init(errors_file, new File(xDescDir), coding);
			
			String error = cfl.check(file);
			
			// Whitespace-only error text counts as a pass and falls through to return null.
			if (!error.trim().isEmpty()) {
				
				return error;
			}
			
		} catch (Exception ex) {
			
			// Any failure, including from init, is rethrown with the original as its cause.
			throw new Exception("Ошибка при импорте:", ex);
		}
		
		return null;
	}
        
        
        private String getPath(String path, String defaultPath) {
            
            if (path == null || path.trim().isEmpty()) {
	     
                path = defaultPath;
            }
                                
            // With no colon present, the path is made relative to user.dir with a backslash. For
            // example, "Nalog/XML" under "C:\app" becomes "C:\app\Nalog/XML", while "D:\tmp" is
            // kept as it is.
            if (!path.contains(":")) { // относительный путь
                            
                    path = System.getProperty("user.dir") + "\\" + path;
            }
            
            
            return path;
        }
}
