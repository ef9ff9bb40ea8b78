/*
 * Converts lists and single objects to and from strings by Java serialization followed by Base64,
 * so they can be kept as string values; SharedPreferencesUtil stores its lists this way.
 * list2String pairs with string2List, and obj2Str pairs with str2Obj. Writing succeeds only for
 * Serializable objects.
 */
package com.valrivio.mdvr.direct.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

public class SerializableUtil {
	/**
	 * Any List is accepted, but writing fails with an IOException if the list or one of its
	 * elements is not serializable.
	 */
	public static <E> String list2String(List<E> list) throws IOException {
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
		objectOutputStream.writeObject(list);
		// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
		String listString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		// 关闭objectOutputStream
		objectOutputStream.close();
		return listString;
	}

	/**
	 * @return String 转 List<E>
	 * @throws StreamCorruptedException
	 * @throws IOException
	 */
	public static <E> List<E> string2List(String listString) throws StreamCorruptedException, IOException {
		// 提取Base64编码的字符串，转换成字节数组
		byte[] buffer = Base64.decode(listString.getBytes(), Base64.DEFAULT);
		// 将字节数组包装到字节数组输入流中
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
		// Throws an IOException when the input decodes to no valid stream header, for instance the
		// empty string stored under a missing key.
		ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
		// readObject 方法负责从流中读取并恢复类特定的对象状态。默认的实现可以恢复由 writeObject 方法保存的字段内容。
		List<E> list = null;
		try {
			// This cast is unchecked: element types are not checked here, so a mismatch surfaces
			// only where the caller uses an element. An unknown class leaves the result null.
			list = (List<E>) objectInputStream.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @return Object 转 String
	 * @throws IOException
	 */
	public static String obj2Str(Object obj) throws IOException {
		// Null becomes the empty string, which str2Obj cannot read back and rejects with an
		// IOException rather than returning null.
		if (obj == null) {
			return "";
		}
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
		objectOutputStream.writeObject(obj);
		// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
		String listString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		// 关闭objectOutputStream
		objectOutputStream.close();
		return listString;
	}

	/**
	 * @return String 转 Object
	 * @throws IOException
	 * @throws StreamCorruptedException
	 */
	public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
		// 提取Base64编码的字符串，转换成字节数组
		byte[] buffer = Base64.decode(str.getBytes(), Base64.DEFAULT);
		// 将字节数组包装到字节数组输入流中
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
		ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
		// readObject 方法负责从流中读取并恢复类特定的对象状态。默认的实现可以恢复由 writeObject 方法保存的字段内容。
		Object obj = null;
		try {
			// If the stored class cannot be found, the stack trace is printed and null is
			// returned.
			obj = objectInputStream.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
