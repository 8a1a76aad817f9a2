/*
 * Static helpers that copy, delete, create, rename, read and write files and directories named by
 * path strings. Most methods first pass the path through exchange, then check it with isFileExist
 * or isDirectoryExist, then act through java.io.File and streams. Failure comes back as false or
 * null, usually with a message written to sErrorMsg[0], so callers must pass an array of at least
 * one element. Exceptions are caught, printed to standard output and replaced by a generic
 * message. copyDirectory and deleteDirectory recurse over directory entries and hand single files
 * to copyFile and deleteFile, while createDirectory recurses upward to build missing parents.
 */
package com.galromex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystem 
{
	/**
	 * Shared, mutable chunk size for copyFile's read buffer; a change affects every later copy in
	 * the process.
	 */
	static public int bufferSize = 1024;
	
	//将传过来的路径格式转存为标准的路径格式
	static public String exchange(String filepath)
	{
		if (filepath == null) { return null; }
		// Both slash kinds become the platform separator, so "a/b\c" ends as "a\b\c" on Windows
		// and "a/b/c" where the separator is '/'.
		filepath = filepath.replace('/', File.separatorChar);
		return filepath.replace('\\', File.separatorChar);
	}

	//获得文件长度
	public static int getFileSize(String filepath) {
		// Returns -1 for a missing path and also for a directory, because isFileExist demands a
		// regular file; the long length is narrowed to int.
		if (!isFileExist(filepath)) { return -1; }
		filepath = exchange(filepath);
		java.io.File myFilePath = new java.io.File(filepath);
		return (int) myFilePath.length();
	}

	//判断文件是否存在
	static public boolean isFileExist(String filepath)
	{
		if (filepath == null) { return false; }
		boolean bReturn = false;
		filepath = exchange(filepath);
		File filetest = new File(filepath);
		// Requires a regular file, so a directory at the path reports false and callers can tell
		// the two cases apart.
		bReturn = filetest.exists() && filetest.isFile();
		return bReturn;
	}

	//判断文件夹是否存在
	static public boolean isDirectoryExist(String filepath)
	{
		if (filepath == null) { return false; }
		boolean bReturn = false;
		filepath = exchange(filepath);
		File filetest = new File(filepath);
		bReturn = filetest.exists() && filetest.isDirectory();
		return bReturn;
	}

	//判断文件夹是否为空文件夹
    static public boolean isDirectoryEmpty(String filepath)
    {
    	// False covers both a missing directory and a non-empty one, so false alone does not mean
    	// the directory has entries.
    	if(isDirectoryExist(filepath) == false) { return false; }
    	boolean bReturn = false;
    	filepath = exchange(filepath);
    	File filetest = new File(filepath);
    	bReturn = (filetest.list().length == 0);
    	return bReturn;
    }
    
	//拷贝文件
	public static boolean copyFile(String sourceFile, String targetFile, boolean bForceCopy, String[] sErrorMsg) 
	{
		try {
			int byteread = 0; // 读取的字节数
			byte[] reader = new byte[bufferSize];

			// A missing source fails before the target is touched.
			if (isFileExist(sourceFile) == false) {
				sErrorMsg[0] = "源文件["+sourceFile+"]不存在";
				return false;
			}
			sourceFile = exchange(sourceFile);
			targetFile = exchange(targetFile);
			// Kept for its name, used when the target is a directory, and for its length, which
			// drives the chunk loop below.
			File file = new File(sourceFile);
			// 目标为文件夹时，拷贝到该文件夹下
			if (isDirectoryExist(targetFile)) {
				// 转换目标文件，加上原来的文件名
				if (targetFile.endsWith(File.separator) == false) {
					targetFile += File.separator;
				}
				// Copying "in/a.txt" to an existing directory "out" turns the target into
				// "out/a.txt" (with the platform separator).
				targetFile += file.getName();
			}

			// 判断目标文件是否存在,即分两种情况，一种覆盖性拷贝，另一种不覆盖性拷贝
			if (isFileExist(targetFile) == false) {
				// A missing target is created empty before the stream opens.
				File targetfile = new File(targetFile);
				targetfile.createNewFile();
			} else {
				// Without bForceCopy an existing target is left unchanged and the copy fails.
				if (bForceCopy == false) {
					sErrorMsg[0] = "目标文件["+targetFile+"]已经存在";
					return false;
				} else {
					//先删除目标文件，再创建
					if (deleteFile(targetFile, sErrorMsg) == false) {return false;}
					File targetfile = new File(targetFile);
					targetfile.createNewFile();
				}
			}

			// Append mode only works because the target was just created, or deleted and
			// recreated, as an empty file. Both streams are closed on an error too.
			try (InputStream in = new FileInputStream(sourceFile);
					OutputStream out = new FileOutputStream(targetFile, true)) {
			// Each pass requests min(bufferSize, length - readerOffset) bytes and advances
			// readerOffset by bufferSize. A 2500-byte source with bufferSize 1024 asks for 1024,
			// 1024 and 452 bytes, and readerOffset reaches 3072, ending the loop. An empty source
			// asks for 0 bytes, writes nothing and stops.
			int currentLength = bufferSize, rOffset, WriteLength;
			long readerOffset = 0;
			long tempLengh;
			// 如果对大文件则分段写入
			while (true) {
				tempLengh = file.length()-readerOffset;
				if(tempLengh>bufferSize) {currentLength = bufferSize;}
				else {currentLength= (int)(file.length()-readerOffset);}
				
				byteread = in.read(reader, 0, currentLength);
				rOffset = 0;
				WriteLength = currentLength;
				if (byteread != -1) {
					out.write(reader, rOffset, WriteLength);
					readerOffset += bufferSize;
					if (readerOffset < file.length())
						continue;
				}
				break;
			}
			out.flush();
			}

			return true;
		} catch (Exception e) {
			// Any I/O failure, including one on creating the target, ends here with false and the
			// generic message.
			System.out.println("拷贝文件(" + sourceFile + "-->" + targetFile + ")时出错!\n" + e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}
	
	//拷贝文件夹或者文件
	static public boolean copyDirectory(String srcPath, String tarPath, boolean bForceCopy, String[] sErrorMsg) 
	{
			try {
				// A file source is handled by copyFile, so tarPath may then name either a target
				// file or a directory to copy into.
				if (isFileExist(srcPath)) {
					// 源文件夹路径实际上是一个文件，则按照文件操作处理
					return copyFile(srcPath, tarPath, bForceCopy, sErrorMsg);
				} else {
					// 源文件夹
					if (isDirectoryExist(srcPath) == false) {
						sErrorMsg[0] = "源文件夹["+srcPath+"]不存在";
						return false;
					}
					// 目标文件夹
					if (isDirectoryExist(tarPath) == false) {
						// createDirectory also builds missing parent directories of tarPath.
						if (createDirectory(tarPath, false, sErrorMsg) == false) {
							sErrorMsg[0] = "目标文件夹["+tarPath+"]不存在且无法创建";
							return false;
						}
					}
				}
				String tmpPath;
				srcPath = exchange(srcPath);
				tarPath = exchange(tarPath);
				//创建路径使用防止"//"出现
				if (srcPath.endsWith(File.separator) == false){srcPath += File.separator;}	
				// Trailing separators let child names be appended directly.
				if (tarPath.endsWith(File.separator) == false){tarPath += File.separator;}
				File src = new File(srcPath);
				String list[] = src.list();
				// Each child is copied recursively to tarPath plus the same name, which creates
				// subdirectories on the way down; the first failure returns at once and leaves the
				// entries already copied in place.
				for (int i = 0; i < list.length; i++) {
					//创建路径使用防止"//"出现
					tmpPath = srcPath + list[i];
					if (copyDirectory(tmpPath, tarPath+list[i], bForceCopy,sErrorMsg) == false) {
						//出错后立刻退出循环
						return false;
					}
				}
				return true;
			} catch (Exception e) {
				System.out.println("拷贝文件夹(" + srcPath + "-->" + tarPath + ")时出错!\n" + e);
				sErrorMsg[0] = "系统出现异常";
				return false;
			}
	}

	//删除文件夹或者文件
	static public boolean deleteDirectory(String sPath, String[] sErrorMsg)
	{
		try
		{
			// A file path is deleted directly; only a directory goes through the recursive branch.
			if (isFileExist(sPath) == true)
			{
				//源文件夹路径实际上是一个文件，则只需要删除文件即可
				return deleteFile(sPath, sErrorMsg);
			}
			else
			{
				if (isDirectoryExist(sPath) == false)
				{sErrorMsg[0] = "文件夹["+sPath+"]不存在";return false;}
				sPath = exchange(sPath);
				//创建路径使用防止"//"出现
				if (sPath.endsWith(File.separator) == false){sPath += File.separator;}
				File sourceFile = new File(sPath);
				String subPathArry[] = sourceFile.list();
				// Children are removed depth-first before the directory itself, since File.delete
				// only removes an empty directory; an early failure leaves the entries already
				// deleted gone.
				for(int i=0; i<subPathArry.length; i++)
				{						
					//创建路径使用防止"//"出现
					if (deleteDirectory(sPath+subPathArry[i], sErrorMsg)==false)
					{
						//有一个删除失败则退出
						return false;
					}
				}
				if (!sourceFile.delete())
				{sErrorMsg[0] = "文件夹["+sPath+"]无法删除";return false;}
				return true;
			}		
		}
		catch(Exception e)
		{
			System.out.println("删除路径"+sPath+"时出错!\n"+e);
    		sErrorMsg[0] = "系统出现异常";
    		return false;
		}
	}

	//删除文件
	static public boolean deleteFile(String sPath, String[] sErrorMsg)
	{
		try
		{
			if (isFileExist(sPath) == false)
			{
				// A directory at the path gets its own message rather than "does not exist".
				if (isDirectoryExist(sPath) == true)
				{sErrorMsg[0] = "文件["+sPath+"]不是文件";return false;}
				sErrorMsg[0] = "文件["+sPath+"]不存在";
				return false;
			}
			sPath = exchange(sPath);
			File file= new File(sPath);
			if (!file.delete())
			{sErrorMsg[0] = "文件["+sPath+"]无法删除";return false;}
			return true;
		}
		catch(Exception e)
		{
			System.out.println("删除文件"+sPath+"时出错："+e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}

	//创建文件夹
	static public boolean createDirectory(String sPath, boolean bForceDirectory, String[] sErrorMsg)
	{
		try
		{
			sPath = exchange(sPath);
			//创建路径使用防止"//"出现
			if (sPath.endsWith(File.separator) == false){sPath += File.separator;}
			//判断父路径是否存在，若不存在先父路径
			String tPath = sPath.substring(0, sPath.length()-1);
			int n = tPath.lastIndexOf(File.separator);
			// A single-component relative path (n == -1) has no parent to create.
			tPath = sPath.substring(0, n + 1);
			File tPathFile = new File(tPath);
			if (n >= 0 && tPathFile.exists() == false)
			{
				if (createDirectory(tPath,false, sErrorMsg) == false){return false;}
			}
			File myFilePath = new File(sPath);
			//判断是否强制创建文件夹，即存在则删除
			if(bForceDirectory && myFilePath.exists())
			{
				// With bForceDirectory an existing path is removed first; the result is not
				// checked, and mkdir below fails if the path is still there.
				deleteDirectory(sPath, sErrorMsg);
			}
			// mkdir returns false when the directory already exists or its parent is missing, and
			// this path leaves sErrorMsg untouched.
			if (!myFilePath.mkdir())
			{
				return false;
			}
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("创建文件夹("+sPath+")时出错!\n"+e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}
	
	//创建文件
	static public boolean createFile(String sPath, boolean bForceCreate, String[] sErrorMsg)
	{
		try
		{
			if (isFileExist(sPath))
			{
				if (!bForceCreate)
				{sErrorMsg[0] = "文件["+sPath+"]已经存在";return false;}
				// With bForceCreate an existing file is deleted and then recreated empty.
				deleteFile(sPath, sErrorMsg);
			}
			sPath = exchange(sPath);
			File myFilePath = new File(sPath);
			myFilePath.createNewFile();
			return true;
		}
		catch(Exception e)
		{
			System.out.println("创建文件"+sPath+"时出错!\n"+e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}

	//重命名文件夹
	static public boolean renameDirectory(String oldPath, String newPath, String[] sErrorMsg)
	{
		try
		{		
			oldPath = exchange(oldPath);
			newPath = exchange(newPath);
			// Both paths are checked as directories only; renameTo's own result is returned with
			// no message when it fails.
			if (isDirectoryExist(oldPath) == false)
			{sErrorMsg[0] = "文件夹["+oldPath+"]不存在";return false;}
			if (isDirectoryExist(newPath) == true)
			{sErrorMsg[0] = "文件夹["+newPath+"]已经存在";return false;}
			
			File oldFilePath = new File(oldPath);
			File newFilePath = new File(newPath);
			return oldFilePath.renameTo(newFilePath);
		}
		catch(Exception e)
		{
			System.out.println("重命名文件夹("+oldPath+"-->"+newPath+")时出错!\n"+e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}

	//重命名文件
	static public boolean renameFile(String oldPath, String newPath, String[] sErrorMsg)
	{
		try
		{		
			oldPath = exchange(oldPath);
			newPath = exchange(newPath);
			if (isFileExist(oldPath) == false){sErrorMsg[0] = "文件["+oldPath+"]不存在";return false;}
			// Only an existing regular file at newPath blocks the rename here.
			if (isFileExist(newPath) == true){sErrorMsg[0] = "文件["+newPath+"]已经存在";return false;}
			
			File oldFilePath = new File(oldPath);
			File newFilePath = new File(newPath);
			return oldFilePath.renameTo(newFilePath);
		}
		catch(Exception e)
		{
			System.out.println("重命名文件夹("+oldPath+"-->"+newPath+")出错："+e);
			sErrorMsg[0] = "系统出现异常";
			return false;
		}
	}

	//获取文件夹或文件的父级目录
	static public String parentPath(String strPath, String[] sErrorMsg)
	{
		try{
			// A path that does not exist gives null, and so does one whose File has no parent
			// component.
			if(isDirectoryExist(strPath) || isFileExist(strPath))
			{
				strPath = exchange(strPath);
				File file = new File(strPath);
				return file.getParent();
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			System.out.println("获取"+strPath+"的上级目录时出错!\n"+e);
			sErrorMsg[0] = "系统出现异常";
			return null;
		}
	}
	
	//获取文件名
	static public String getFileNameFromPath(String filePath, String[] sErrorMsg)
	{
		try{
			//判断是否存在
			if(isFileExist(filePath))
			{
				filePath = exchange(filePath);
				File file = new File(filePath);
				return file.getName();
			}
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			System.out.println("获取文件"+filePath+"的文件名时出错!\n"+e);
			sErrorMsg[0] = "系统出现异常";
			return null;
		}
	}
    
    /*读取文件，返回文件的全部内容*/
    static public byte[] readFile(String filePath, String[] sErrorMsg)
    {
    	try
    	{
    		if(isFileExist(filePath)==false)
    		{
    			sErrorMsg[0] = "文件不存在";
    			return null;
    		}
    		
    		//读取缓存
    		byte[] readbyte = new byte[getFileSize(filePath)];
    	    filePath = exchange(filePath);
    	    
		    try (InputStream in = new FileInputStream(filePath)) {
			in.read(readbyte, 0, readbyte.length);
			}
			
			return readbyte;
    	}
    	catch(Exception e)
    	{
    		System.out.println("读取文件"+filePath+"时出错!\n"+e);
    		sErrorMsg[0] = "系统出现异常";
    		return null;
    	}
    }
    
    /*写数据到文件
     * position为写数据到文件的位置，
     * 如果为-1,则为直接附加到文件尾部
     * 如果position的大小超过文件的长度，则直接附加到文件尾部
     * */
    static public boolean saveFile(String filePath, byte[] bytes, int position, String[] sErrorMsg)
    {
    	try
    	{
    		if(bytes==null || bytes.length==0)
    		{
    			sErrorMsg[0] = "没有发现要写入的数据";
    			return false;
    		}
    		// A missing file or position 0 recreates the file, so afterwards it holds only bytes
    		// and any earlier content is gone.
    		if(isFileExist(filePath)==false || position == 0)
    		{
    			if(createFile(filePath, true, sErrorMsg) == false)
    			{
    				sErrorMsg[0] = "文件不存在且无法创建";
    				return false;
    			}
    			filePath = exchange(filePath);
    			try (OutputStream out = new FileOutputStream(filePath)) {
    			out.write(bytes, 0, bytes.length);
    			out.flush();
    			}
    			return true;
    		}
    		else
    		{
    			filePath = exchange(filePath);
    			int fileLength = getFileSize(filePath);
    			//如果发现写入文件位置大于文件长度或者为-1，则直接附加到文件尾部
    			if(position==-1 || position>fileLength)
    			{
    				position = fileLength;
    			}
    			int endPos = position + bytes.length;
				
				//为了防止文件溢出后丢失，这里将文件分段读取，然后拼接成一个新的文件进行存储
				byte[] beginBytes = new byte[position];
				byte[] endBytes = null;
				
				try (InputStream in = new FileInputStream(filePath)) {
				in.read(beginBytes, 0, beginBytes.length);			
				if(fileLength-endPos>0)
				{
					endBytes = new byte[fileLength-endPos];
					//跳过被新数据覆盖的部分
					in.skip(bytes.length);
					in.read(endBytes, 0, endBytes.length);
				}
				}
				
				// Opening without append truncates the file, which is why head and tail were read
				// into memory first.
				try (OutputStream out = new FileOutputStream(filePath)) {
				out.write(beginBytes, 0, beginBytes.length);
				out.write(bytes, 0, bytes.length);
				if(endBytes != null)
				{
					out.write(endBytes, 0, endBytes.length);
				}
				out.flush();
				}
				
				return true;
    		}
    	}
    	catch(Exception e)
    	{
    		System.out.println("写入文件"+filePath+"时出错!\n"+e);
    		sErrorMsg[0] = "系统出现异常";
    		return false;
    	}
    }
}
