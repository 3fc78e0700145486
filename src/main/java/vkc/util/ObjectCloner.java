package vkc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Copies serializable objects by serialization and converts them to and
 * from a String (the Base64 text of the serialized bytes), e.g. to keep
 * a conversion response in a form field or to store the licence data.
 */
public final class ObjectCloner {

	private ObjectCloner() {}

	/**
	 * Returns a deep copy of a serializable object graph.
	 *
	 * @param o the object to copy, may be null
	 * @return the copy
	 */
	public static final Object deepCopy(Object o) throws IOException, ClassNotFoundException {
		if (o == null)
			return null;
		return fromBytes(toBytes(o));
	}

	/**
	 * Serializes an object into a String; toObject is the inverse.
	 *
	 * @param o the object to serialize, may be null
	 * @return the Base64 text of the serialized object
	 */
	public static final String toString(Object o) throws IOException {
		return new String(Base64.encodeBase64(toBytes(o)), "US-ASCII");
	}

	/**
	 * Restores an object from a String created by toString.
	 *
	 * @param s the string, null or empty gives null
	 * @return the restored object
	 */
	public static final Object toObject(String s) throws IOException, ClassNotFoundException {
		if (s == null || s.trim().length() == 0)
			return null;
		return fromBytes(Base64.decodeBase64(s.getBytes("US-ASCII")));
	}

	/**
	 * Restores an object from a String created by toString, reading only the
	 * classes that the pattern allows (see ObjectInputFilter.Config), e.g. a
	 * conversion response that went through a form field.
	 *
	 * @param s the string, null or empty gives null
	 * @param allowedClasses the pattern, e.g. SocketUtils.MESSAGE_CLASSES
	 * @return the restored object
	 */
	public static final Object toObject(String s, String allowedClasses) throws IOException, ClassNotFoundException {
		if (s == null || s.trim().length() == 0)
			return null;
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(s.getBytes("US-ASCII"))));
		try {
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(allowedClasses));
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	private static byte[] toBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(o);
			oos.flush();
		} finally {
			oos.close();
		}
		return bos.toByteArray();
	}

	private static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
