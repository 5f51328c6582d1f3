/*
 * Static helpers over java.io.File for existence and size checks, recursive deletion, directory
 * creation, moving, renaming and byte copying. Most report outcomes as boolean returns rather than
 * exceptions.
 */
package com.dranefen.kaidianbao.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static boolean exist(String path){
    	File file = new File(path);
    	return file.exists();
    }
    
    public static long filesize(String path){
    	File file = new File(path);
    	// File.length gives 0 for a path that does not exist, so a zero size can also mean the
    	// file is missing.
    	return file.length();
    }
    /**
     * Works depth first because File.delete refuses a non-empty directory. A path that is neither
     * a file nor a directory is ignored, and results of individual deletes are discarded.
     */
    public static void delete(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File delFile[] = f.listFiles();
            if (delFile == null || delFile.length == 0) {
                f.delete();
            } else {
                for (int j = 0; j < delFile.length; j++) {
                    delete(delFile[j]);
                }
                f.delete();
            }
        }
	}
    
	/**
	 * Returns true at once if the path already exists, and otherwise reports whether mkdirs
	 * created it along with any missing parents.
	 */
	public static boolean mkdir(String path){
		File dir = new File(path);
		if(!dir.exists()) {
			return dir.mkdirs();
		}
		return true;
	}
	public static boolean delFile(String fileName){
	     File file = new File(fileName);
	     return file.delete();
	}
	public static boolean moveFile(String srcFileName, String destDirName) {
	     
	     File srcFile = new File(srcFileName);
	     if(!srcFile.exists() || !srcFile.isFile())
	      return false;
	     
	     File destDir = new File(destDirName);
	     if (!destDir.exists())
	      destDir.mkdirs();
	     
	     // The source keeps its own file name inside destDirName. renameTo returns false when the
	     // move cannot be done as a rename, for example across file systems.
	     return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));   
	}
	public static boolean renameFile(String srcFileName, String destFileName) {
	     
	     File srcFile = new File(srcFileName);
	     if(!srcFile.exists() || !srcFile.isFile())
	      return false;
	     return srcFile.renameTo(new File(destFileName));   
	}
	 /**
	  * Copies in 1 MiB chunks and overwrites dest if it exists. Any exception is printed and
	  * yields false, possibly leaving a partial dest, and both streams are closed in finally
	  * whatever happens.
	  */
	 public static boolean copyFile(String source,String dest){
		 boolean rc = false;
		 InputStream inStream = null;
		 OutputStream fs = null;
		 try {
			 inStream= new FileInputStream(new File(source));
			 fs = new FileOutputStream(new File(dest));
		     int byteread = 0; 
		     byte[] buffer = new byte[1024*1024]; 
		     // read returns -1 at end of stream, so the test for greater than zero ends the loop
		     // there.
		     while ( (byteread = inStream.read(buffer)) > 0) {
		    	 fs.write(buffer, 0, byteread);
		     }
		     rc = true;
		} 
		catch (Exception e) { 
		     e.printStackTrace(); 
		} finally{
			try { 
				if(inStream != null){
					inStream.close(); 
				}
				if(fs != null){
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} 
	     
	     return rc;
	 }
}
