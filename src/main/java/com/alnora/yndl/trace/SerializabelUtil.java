/*
 * Stores one object per file with Java serialization under a directory and reads it back. Both
 * methods are static synchronized, so calls through this class lock on the class and a read cannot
 * run while a save is in progress.
 */
package com.alnora.yndl.trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializabelUtil  
{  
      
    /** 
     * @param dirPath 保存目录
     * @param srcObj 序列化的对象
     */  
    public static synchronized void SaveObject(String dirPath, String fileName, Object srcObj) throws Exception  
    {  
        // 创建文件路径  
        File dir = new File(dirPath);  
        if (!dir.exists())  
        {  
            dir.mkdirs();  
        }  
          
        // 创建文件  
        File file = new File(dir, fileName);  
        if(file.exists())  
            file.delete();  
         
        //生成序列化
        FileOutputStream fos = new FileOutputStream(file);  
        ObjectOutputStream oos = new ObjectOutputStream(fos);  
        // srcObj and everything it references must be Serializable; otherwise writeObject throws
        // and the exception propagates to the caller.
        oos.writeObject(srcObj);  
        
        oos.close();  
        fos.close();  
          
    }  
      
    public static synchronized Object ReadObject(String dirPath, String fileName) throws Exception  
    {  
        Object dstObj = null;  
          
        File dir = new File(dirPath);  
        if (!dir.exists())  
        {  
            return null;  
        }  
          
        File file = new File(dir, fileName);  
        // A null return therefore means either that there is no saved file or that a null object
        // was saved.
        if (!file.exists())  
        {  
            return null;  
        }  
         
        //读取序列化数据
        InputStream fis = new FileInputStream(file);
        if(fis != null)
        {
        	ObjectInputStream ois = new ObjectInputStream(fis);  
	        // The stored object's class must be loadable here, and callers must cast the returned
	        // Object to the type they saved.
	        dstObj = ois.readObject();  
	          
	        fis.close();  
	        ois.close();  
        }
        
        return dstObj;  
    }   
}
