/*
 * A standalone tool that makes numbered copies of one XML template in a fixed directory. For each
 * number it writes a new file whose name and content have the template identifier replaced by the
 * zero-padded number.
 */
package com.priretec.courier.tools;

import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GenerateFiles {

	public GenerateFiles() {
		String dori="E:\\--MODEL\\Pensionn\\SPB\\---Versioning_6.0((New)\\ClientJE_PFR\\Import\\РЕЕСТР";
		String fname="pfr-700-y-2009-org-088-006-000001-dck-50001-dpt-000000-dck-00000.xml";
		String orig_id="50001";
		File in=new File(dori,fname);
		// The numbers run from 2 to 999. For example, i=7 pads to "00007", so the copy's name
		// contains "dck-00007".
		for(int i=2;i!=1000;i++){
			
			String new_id=StringTools.padLeft(Integer.toString(i), 5, '0');
			
			
			
	        BufferedReader br = null;
	        BufferedWriter bw= null;
	        try {
	            try {
	                br = new BufferedReader(new InputStreamReader(new FileInputStream(in)));
	                // replaceAll treats orig_id as a regular expression; since it holds only
	                // digits, it matches literally.
	                bw= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dori,fname.replaceAll(orig_id, new_id)))));
	                String str;
	                while (br.ready()) {
	                    str = br.readLine();
	                    // Blank lines are dropped, and each kept line is written with a "\n"
	                    // ending whatever the template's line endings were.
	                    if (str.trim().length()==0) {
	                        continue;
	                    }
	                    String nstr=str.replace(orig_id, new_id);
                    	bw.write(nstr+"\n");	                    	
	                }
	            } finally {
	                try {
	                    if (br != null) br.close();
	                } finally {
	                    if (bw != null) bw.close();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			
		}		
		
	}
	
	public static void main(String[] args) {
		new GenerateFiles();
	}

}
