/*
 * Builds storage paths for cached images and JSON, and writes and reads whole text files at such
 * paths. createFile uses external storage when it is mounted and its root exists, and otherwise
 * the app's files directory. It makes the parent folders and returns an absolute path, but does
 * not create the file itself. The heart-detail methods then replace and read back the contents of
 * such a path, printing failures instead of throwing them.
 */
package com.belmetro.unit;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileHelper {
	
	
	public static enum FileType{Image, JSON};
	
	/**
	 * 创建本地文件夹 创建于sdcard或本地app目录:
	 * JSON类型创建在/files/json/文件名
	 * Image类型创建在 /smawatchImage/images/ 文件名
	 * 
	 * @param context
	 * @param type
	 * @param fileName
	 * @return
	 */
	public static String createFile(Context context, FileType type, String fileName){
		
		Boolean hasSDCard = Environment.MEDIA_MOUNTED .equals(Environment.getExternalStorageState());
		
		/** 有sdcard并且可以读取写入,则优先创建在sdcard上,否则创建在app目录*/
		if(hasSDCard && Environment.getExternalStorageDirectory().exists())
		{
			return createFileToSDCard(context, type, fileName);
		}
		else
		{
			return createFileToApp(context, type, fileName);
		}
	}
	
	private static String createFileToSDCard(Context context, FileType type, String fileName){
		
		switch (type) {
			case Image:
				File sdFile = Environment.getExternalStorageDirectory();
				String sdPath = sdFile.getPath() +  "/smawatchImage/images";
				File sdImageFile = new File(sdPath);
				if (!sdImageFile.exists()) {
					sdImageFile.mkdirs();
				}
				File image = new File(sdImageFile, fileName);
				return image.getAbsolutePath();
				
			// Only images go to external storage; JSON is placed under the app's files directory
			// in both branches.
			case JSON:
				File jsonFile = context.getApplicationContext().getFilesDir();
				String filesPath = jsonFile.getPath() +  "/json";
				File jsonDir = new File(filesPath);
				if (!jsonDir.exists()) {
					jsonDir.mkdirs();
				}
				File jsonCreate = new File(jsonDir, fileName);
				return 	jsonCreate.getAbsolutePath();
				
			default:
				break;
		}
		
		// Reached only if type matches neither enum constant.
		return null;
	}
	
	private static String createFileToApp(Context context, FileType type, String fileName) {
		
		switch (type) {
		case Image:
			
			File image_app = context.getApplicationContext().getFilesDir();
			String image_path = image_app.getPath() +  "/smawatchImage/images";
			
			File sdImageFile = new File(image_path);
			if (!sdImageFile.exists()) {
				sdImageFile.mkdirs();
			}
			File image = new File(sdImageFile, fileName);
			return image.getAbsolutePath();
			
		case JSON:
			
			File jsonFile = context.getApplicationContext().getFilesDir();
			String filesPath = jsonFile.getPath() +  "/json";
			File jsonDir = new File(filesPath);
			if (!jsonDir.exists()) {
				jsonDir.mkdirs();
			}
			File jsonCreate = new File(jsonDir, fileName);
			return 	jsonCreate.getAbsolutePath();
			
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * 向jsonfile里面写入数据,文件已存在时先删除
	 * @para jsonfile
	 * @para jsonstr
	 */
	
	  public static void saveHeartDetailsData( String jsonfile,
	  String jsonstr) { 
		  FileOutputStream outputStream = null;
		  // Null or empty text returns early and leaves any existing file untouched.
		  if ( jsonstr == null) { 
			  return; 
			  }
		  
		  try { if (  jsonstr.equals("")) { 
			  return ; } 
			  File file =new File(jsonfile);
		  
			  // The old file is deleted first, so the new text fully replaces its content.
			  if (file.exists()) 
				  file.delete();
			  
			  outputStream = new FileOutputStream(jsonfile);
		  		outputStream.write(jsonstr.getBytes());
		  		
		  } catch (FileNotFoundException e) { 
			  e.printStackTrace(); 
		  } catch (IOException e) { 
			  e.printStackTrace(); } 
		  finally{
			  if(outputStream!=null){
				  try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
		  }
	  }
	  
	 
	  /**
	   * 读取文件(心率页面的)
	   * 
	   * @param jsonfile
	   * @return
	   */
	  public static String getHeartDetailsData( String jsonfile) { 
		  
		  FileInputStream f = null; 
		  String res = null; 
		  try { 
			  f = new FileInputStream(jsonfile);
			  
			  // Reads the whole file in one call, with a buffer sized by available(), then decodes
			  // the bytes as UTF-8.
			  int len = f.available(); 
			  byte[] datalen = new byte[len]; 
			  f.read(datalen); 
			  res = EncodingUtils.getString(datalen, "UTF-8"); 
			  f.close();
		  }
		  catch (Exception e) { 
			  e.printStackTrace(); 
		  } 
		  finally{
			  if(f!=null){
				  try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
		  }
	   		// null when the file is missing or any step of the read fails.
	   		return res; 
	  }
	
}
