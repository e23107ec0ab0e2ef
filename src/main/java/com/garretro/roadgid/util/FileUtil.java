/*
 * Static helpers for local files: recursive deletion, three ways of extracting a zip archive into
 * a folder, mapping zip entry names onto a base directory, a multipart POST upload of one file,
 * and building thumbnail paths. Each extractor checks every entry with isInsideDir first and skips
 * any entry whose resolved path falls outside the target folder. upZipFile relies on
 * getRealFileName to build each output File and create its parent folders. The path fields are
 * shared static state: only ROOT_PATH gets a value at class load, the others start null.
 */
package com.garretro.roadgid.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {
	
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	
	//文件根目录路径
	public static String ROOT_PATH = Utils.getFileRootPath();
	
	//图片文件夹路径
	public static String IMAGE_FILE_PATH = null;
	//视频文件夹路径
	public static String VIDEO_FILE_PATH = null;
	//本地文件夹路径
	public static String LOCAL_FILE_PATH = null;
	//日志文件夹路径
	public static String APP_LOG_PATH = null;
	//缩略图文件夹路径
	public static String THUMB_FILE_PATH = null;
	//GPS 文件夹路径
	public static String GPS_FILE_PATH = null;
	//固件升级文件夹路径
	public static String FW_UPDATE_PATH = null;
	
	
	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory, so every child must
	 * go before the directory itself. It stops at the first child that cannot be deleted and
	 * returns false, leaving later entries in place. A plain file takes a single delete call.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if(!success){
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	
	/**
	 * Streams the archive entry by entry with ZipInputStream. Nothing is returned, so a failure
	 * can only be seen in the log and the printed stack trace.
	 */
	public static void unzip(String sourceZip, String destDir) {
	        try {
	            //  打开压缩文件
	            LuLog.i("FileUtil", "sourceZip:"+sourceZip);
	            LuLog.i("FileUtil", "desDir:"+destDir);
	            
	            ZipInputStream zin = new ZipInputStream(new FileInputStream(sourceZip));
	            LuLog.i("FileUtil", "zin:"+zin);
	            BufferedInputStream Bin = new BufferedInputStream(zin);
	            
	            // 接下来的是压缩文件中的 - 条目
	            ZipEntry entry;

	            // 读取每一个条目，并写入到目标文件夹中
	            try {
	                while ((entry = zin.getNextEntry()) != null) {
	                    // 遇到目录条目即跳过
	                    if (entry.isDirectory()) {
	                        // A directory entry is skipped; its files' entries make their folders
	                        // below.
	                        continue;
	                    }
	                    LuLog.i("FileUtil", "entry.getName():"+entry.getName());
	                    // An entry whose name resolves outside destDir, for example one starting
	                    // with ../, is skipped and never written.
	                    if (!isInsideDir(destDir, entry.getName())) {
	                        continue;
	                    }
	                    File desFile = new File(destDir, entry.getName());
	                    // Parent folders are made only for a new file. An existing file is opened
	                    // below and overwritten.
	                    if (!desFile.exists()) {
	                        File fileParentDir = new File(desFile.getParent());
	                        fileParentDir.mkdirs();
	                    }
	                    FileOutputStream out = new FileOutputStream(desFile);
	                    BufferedOutputStream Bout = new BufferedOutputStream(out);

	                    //  把内容复制出来
	                    int b;
	                    // Copies one byte per call. The buffered streams on both sides keep this
	                    // from reaching the file system once per byte.
	                    while ((b=Bin.read()) != -1) {
	                        Bout.write(b);
	                    }

	                    Bout.close();
	                    out.close();
	                    
	                }
	                Bin.close();
	                zin.close();
	                
	                LuLog.i("FileUtil", "Bin.close()");
	            }
	            catch (Exception e) {
	            	LuLog.i("FileUtil", "Exception:"+e.getLocalizedMessage());
	                e.printStackTrace();
	            }
	        }	            
	            catch (FileNotFoundException e) {
	            	LuLog.i("FileUtil", "FileNotFoundException:"+e.getLocalizedMessage());
	                e.printStackTrace();
	            }
	        
	    }
	/**
	 * Extracts like unzip but copies in 4096-byte blocks. Errors are caught per entry, so one bad
	 * entry is printed and the loop goes on to the next.
	 */
	public static void Unzip(String zipFile, String targetDir) {
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fis));
			int BUFFER = 4096;
			String strEntry; // 保存每个zip的条目名称
			BufferedOutputStream outFile;
			ZipEntry entry;
			while ((entry = zipInput.getNextEntry()) != null) {
				try {
					LuLog.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					// 获取zip条目名称
					strEntry = entry.getName();
					if (!isInsideDir(targetDir, strEntry)) {
						continue;
					}
					// Joins targetDir and the entry name with no separator, so targetDir must end
					// with one. For example, "out/" plus "a/b.bin" gives "out/a/b.bin".
					File targetFile = new File(targetDir + strEntry);
					// 如果指定文件的目录不存在,则创建之.
					File dir = new File(targetFile.getParent());
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 输出提取的文件
					FileOutputStream fos = new FileOutputStream(targetFile);
					outFile = new BufferedOutputStream(fos, BUFFER);
					// read returns -1 at the end of the current entry, not at the end of the
					// archive, so each pass of the outer loop writes exactly one entry.
					while ((count = zipInput.read(data, 0, BUFFER)) != -1) {
						outFile.write(data, 0, count);
					}
					outFile.flush();
					outFile.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zipInput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 解压缩功能. 将zipFile文件解压到outPutPath目录下.
	 * 
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static boolean upZipFile(String zipFileString, String outPutPath) {
		// Uses ZipFile random access instead of a stream. It returns true when every entry inside
		// outPutPath was written and the archive closed. It returns false at the first failure to
		// open the archive, create an output file, copy, or close.
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(zipFileString);
		} catch (IOException e2) {
			e2.printStackTrace();			
			return false;
		}
		Enumeration<ZipEntry> zipList = (Enumeration<ZipEntry>) zipFile.entries();
		ZipEntry zipEntry = null;
		byte[] buf = new byte[1024];
		int len = 0;
		while (zipList.hasMoreElements()) {
			zipEntry = zipList.nextElement();
			if (!isInsideDir(outPutPath, zipEntry.getName())) {
				continue;
			}
			// 列举的压缩文件里面的各个文件，判断是否为目录
			if (zipEntry.isDirectory()) {
				// 如果是目录
				String dirstr = outPutPath + zipEntry.getName();
				dirstr.trim();
				File f = new File(dirstr);
				// mkdir creates only the last folder level. The deeper folders for a file entry
				// are made by getRealFileName.
				f.mkdir();
				continue;
			}
			OutputStream os = null;
			FileOutputStream fos = null;
			// 如果是文件
			File realFile = FileUtil.getRealFileName(outPutPath, zipEntry.getName());
			try {
				fos = new FileOutputStream(realFile);
			} catch (FileNotFoundException e1) {				
				return false;
			}
			os = new BufferedOutputStream(fos);
			InputStream is = null;
			try {
				is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
				// Copies in 1024-byte blocks. len is the count actually read, so a short final
				// block writes only its valid bytes.
				while ((len = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, len);
				}
				// 关流顺序，先打开的后关闭
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				return false;
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Resolves both paths with getCanonicalFile, which removes . and .. parts and follows links.
	 * The target must then equal the base or start with the base plus a separator. That suffix
	 * stops a sibling such as out2/x from matching base out. A null or empty base means the
	 * current directory, and an IOException while resolving counts as outside. Example: base out
	 * with entry ../x resolves next to out, so it returns false.
	 */
	private static boolean isInsideDir(String baseDir, String entryName) {
		try {
			File base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
			File target = new File(base, entryName).getCanonicalFile();
			String basePath = base.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return target.equals(base) || target.getPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 给定一个根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 一个实际的文件对象
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Turns backslashes into slashes and splits the name. Every part but the last becomes a
		// nested folder under baseDir, those folders are created, and the last part is appended.
		// Example: baseDir "out" with "a\\b\\c.txt" creates out/a/b and returns out/a/b/c.txt.
		String[] dirs = absFileName.replace("\\", "/").split("/");
		absFileName = absFileName.replace("\\", "/");
		String[] dirs1= absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		// A name with no slash goes straight under baseDir. So does a name like "a/", because
		// split drops trailing empty parts and leaves one part.
		if (dirs1.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				ret = new File(ret, substr);
			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			ret = new File(ret, substr);
			return ret;
		}else{
			
			ret = new File(ret, absFileName);
		}
		return ret;
	}
	 /**
     * 上传文件到服务器
     */
	private void uploadFile(String FILE_PATH) {	
        // Sends the file as one multipart/form-data POST: opening boundary, part header, raw
        // bytes, then closing boundary. The response is not read, and success means only that the
        // log line after closing the stream was reached.
        LuLog.i("FWUploadThread", "---uploadFile--:"+FILE_PATH);
		try {
			// The host comes from the system property roadgid.address.nvt, with a fixed default
			// when it is unset.
			String urlsring = "http://" + System.getProperty("roadgid.address.nvt", "192.168.1.254");		     //服务器地址
			URL urlServer = new URL(urlsring);
			
			HttpURLConnection conn = (HttpURLConnection) urlServer.openConnection();
			
			//发送POST请求必须设置如下两行 
			conn.setDoInput(true);
			conn.setDoOutput(true);
			//设置参数
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			
			
			String BOUNDARY = "*****";
			//设置内容类型
			conn.setRequestProperty("Content-Type","multipart/form-data" + ";boundary=" + BOUNDARY); 
			
			//获取输出流
			DataOutputStream dos =new DataOutputStream(conn.getOutputStream()); 
			
			//将输出文件的参数，写入到httpUrlConnection的输出流
			dos.writeBytes("--" + BOUNDARY + "\r\n"); 
			// The filename sent is the text after the last slash, so "dir/f.bin" sends "f.bin". A
			// path with no slash gives lastIndexOf -1, and +1 keeps the whole string.
			dos.writeBytes("Content-Disposition: form-data; name=\"fileupload1\"; filename=\"" 
			+ FILE_PATH.substring(FILE_PATH.lastIndexOf("/")+1) + "\"" + "\r\n");
			dos.writeBytes("\r\n"); 
			
			// 要上传的文件
			// 发送文件数据
			FileInputStream fileInputStream = new FileInputStream(FILE_PATH); 
			// available() serves only as the total shown in the progress log, next to the running
			// byte count iLen.
			long len = fileInputStream.available();
			byte[] buffer = new byte[1024]; 
			int len1 = 0; 
			int iLen = 0; 			
			while ((len1 = fileInputStream.read(buffer)) != -1) 
			{
				iLen += len1;
				LuLog.i("FWUploadThread", "---write,"+iLen+",--:"+len);
				dos.write(buffer, 0, len1); 								
			} 
			
			dos.writeBytes("\r\n");
			// The closing boundary carries the extra trailing "--" that ends the multipart body.
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n"); 
			fileInputStream.close(); 
			
			//刷新
			dos.flush();                    
			
			//关闭
			dos.close(); 
			LuLog.i("FWUploadThread", "上传成功!!!");
		} catch (Exception e) {
			LuLog.i("FWUploadThread", "exception:"+e.getLocalizedMessage());
		}
	}
	
	public static String localThumbPathWithFilename(String fileName){
    	// Appends the name and ".thumb" directly to THUMB_FILE_PATH, so that path must end with a
    	// separator. While the field is null, the result starts with the text "null".
    	return THUMB_FILE_PATH+fileName+".thumb";
    }
	
}
