/*
 * Converts objects to and from Java serialization bytes, either in memory or in a file. The byte
 * methods pass exceptions to the caller. The file methods print exceptions and carry on, so the
 * reader returns null and the writer fails silently.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class MyObjectSerializable {
		/**
		 * obj must be Serializable, or writeObject throws and the exception reaches the caller.
		 */
		public static byte[] object2Bytes(Object obj) throws Exception{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(os);
			out.writeObject(obj);
			out.flush();
			return os.toByteArray();
		}
	 
		public static Object bytes2Object(byte[] data) throws Exception{
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			ObjectInputStream in = new ObjectInputStream(is);
			return in.readObject();
		}
		
	    /**
	    * 读取数据
	     * @param filepath 文件路径
	     * @return 读取到的对象，失败时为 null
	     */
		public static Object readObjectFromFile(String filepath) {
			// Returns null when the file does not exist, when reading or deserializing throws, or
			// when the stored object is itself null.
			Object temp = null;
			try {
				File file = new File(filepath);
				if(file.exists())
				{
					FileInputStream in;
					in = new FileInputStream(filepath);
					try {
						ObjectInputStream objIn=new ObjectInputStream(in);
						temp=objIn.readObject();
						if(temp != null)
							return temp;
					} finally {
						// The file stream is closed whether or not deserializing succeeds.
						in.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		 
		/**
		 * 将对象写到文件
		 * @param obj 要写入的对象
		 * @param filepath 文件路径
		 */
		public static void writeObjectToFile(Object obj,String filepath) {
			try {
				// Creates the file or overwrites it. A failure is only printed, so a caller cannot
				// tell that nothing was written.
				FileOutputStream fos = new FileOutputStream(filepath);
				try {
					ObjectOutput out = new ObjectOutputStream(fos);
					out.writeObject(obj);
					out.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
