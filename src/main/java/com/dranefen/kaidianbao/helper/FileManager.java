/*
 * Builds the paths of the app's working directories under one base folder and creates them. The
 * eager singleton's constructor makes every directory when the class first loads. basePath is
 * evaluated on each call, choosing external storage when it is mounted and the app's internal data
 * path otherwise, so paths follow the current storage state. delTempFile clears the voice and
 * temporary image folders.
 */
package com.dranefen.kaidianbao.helper;

import android.os.Environment;

import java.io.File;

public class FileManager {  
	public static FileManager manager = new FileManager();
	
	private FileManager(){
		FileHelper.mkdir(tempPicDir());
		FileHelper.mkdir(imageCatchDir());
		FileHelper.mkdir(cameraDir());
		FileHelper.mkdir(audioDir());
		FileHelper.mkdir(appDownloadDir());
		FileHelper.mkdir(logDir()); 
		FileHelper.mkdir(bankHintFileDir());
		FileHelper.mkdir(tempImageDir());
	}
	
	public void delTempFile(){
		// FileHelper.delete removes each directory itself as well as its contents.
		FileHelper.delete(new File(audioDir()));
		FileHelper.delete(new File(tempImageDir()));
		FileHelper.delete(new File(tempPicDir()));
	}
	
	private String basePath(){
		String basePath = null;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
        	basePath =  Environment.getExternalStorageDirectory().toString();
        } else{
        	basePath = "/data/data/com.dranefen.kaidianbao";
        }
        // The trailing separator lets each accessor append a folder name directly. Every returned
        // directory path also ends with a separator, so file names can be appended the same way.
        return basePath + File.separator + "开店宝" + File.separator ;
	}
	
	public String tempPicDir(){
		return basePath()+"pictorial"+File.separator;
	}
	public String tempImageDir(){
		return basePath()+"tempimages"+File.separator;
	}
	public String imageCatchDir(){
		return basePath()+"images"+File.separator;
	}
	public String cameraDir(){
		// Nested inside the images directory, so it is created as a subfolder of imageCatchDir.
		return basePath()+"images"+File.separator+"拍照" + File.separator;
	}
	public String audioDir(){
		return basePath()+"Voice"+File.separator;
	}
	public String audioFile(){
		return audioDir() + "voice.amr";
	}
	public String audioRecordFile(){
		return audioDir() + "record.amr";
	}
	public String appDownloadDir(){
		return basePath()+"app"+File.separator;
	}
	public String bankHintFileDir(){
		return basePath()+"bank"+File.separator;
	}
	
	public String logDir(){
		return basePath()+"log"+File.separator;
	}
}
