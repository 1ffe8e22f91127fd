package com.priretec.courier.view.attach;

import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.AttachProcess;
import com.priretec.util.Executor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;

/**
 * Класс для открытия приложений к документам из формы.<br>
 * Алгоритм:<br>
 * 1) Скопировать файл <i>Path Doc File</i> в каталог TMP<br>
 *    в кодировке Cp866 => <i>Path TMP File</i><br>
 * 2) Запустить через Executor программу наружнего просмотра<br>
 * 3) Пометить <i>Path TMP File</i> на удаление при завершении работы приложения.<br>
 */
public class ViewAttachInTMP_DosCoding extends AttachProcess {
	
	public static final String ATTR_RUN = "\"" + System.getProperty("user.dir") + "\\" +"cstart1.bat" + "\" \"{0}\"";
	
	public void execute() throws Exception{
		BufferedReader reader = null;
		PrintWriter print_write = null;
		File newfile = null;
		
		try{
			File file = new File(parameter);//Путь до исходного файла
			// Keeps the source name; an existing TMP file with that name is overwritten.
			newfile = new File(System.getProperty("user.dir") + "\\TMP", file.getName());//Путь до файла в кодировке Cp866
			
			// The source is read in the platform default charset.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));//читаем файл в кодировке по умолчанию
			print_write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(newfile,false),"Cp866"));//записываем файл в кодировке Cp866
		
			String line;
			// readLine strips line terminators, so every line, including the last, is written with
			// CRLF.
			while((line = reader.readLine()) != null)
				print_write.write(line + "\r\n");
			
			// Closed before launch so the viewer sees a fully flushed file. The second close in
			// finally has no further effect.
			reader.close();
			print_write.close();
			
			// запуск внешнего просмотрщика
			Executor ex = new Executor(System.out, System.err);
			ex.exec(MessageFormat.format(ATTR_RUN, newfile.getAbsolutePath()));
		}
		catch(IOException e){
			CommonUtils.logMessage("Ошибка запуска программы просмотра файла",e,true);
		}finally{
			if(reader!=null)
				reader.close();
			if(print_write!=null)
				print_write.close();
			// The copy is marked for deletion at exit even when copying failed.
			if(newfile!=null)
				newfile.deleteOnExit();
		}
	}
}
