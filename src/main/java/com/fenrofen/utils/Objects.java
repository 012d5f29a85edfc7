/*
 * Converts loosely typed values to a requested wrapper or String type with a fallback, compares
 * possibly null objects, and round-trips Serializable objects through Java serialization and
 * Base64 NO_WRAP text.
 */
package com.fenrofen.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Objects {

	private Objects() {
		/*
		 * IT'S STATIC
		 */
	}

	/*
	 * Methods
	 */
	
	@SuppressWarnings("unchecked")
	public static <T> T parse(Object value, Class<T> asType) {
		return Objects.parse(value, asType, (T)null);
	}

	@SuppressWarnings("unchecked")
	public static <T> T parse(Object value, Class<T> asType, T defaultValue) {
		// Conversion is skipped only when value is null and a default exists; then the default is
		// returned at once.
		if (value != null || defaultValue == null) {
			Object o = null;
			if (String.class.isAssignableFrom(asType)) {
				o = "";
				// Each branch converts value.toString(); a parse failure, or the
				// NullPointerException from a null value, is swallowed and falls to the fallback.
				// So parse("abc", Integer.class, 5) gives 5, and parse(null, Integer.class) gives
				// 0.
				try {
					return (T)value.toString();
				} catch (Exception e) {/*ignore*/}
			}
			else if (Integer.class.isAssignableFrom(asType)) {
				o = 0;
				try {
					return (T)Integer.valueOf(Integer.parseInt(value.toString()));
				} catch (Exception e) {/*ignore*/}
			}
			else if (Long.class.isAssignableFrom(asType)) {
				o = 0L;
				try {
					return (T)Long.valueOf(Long.parseLong(value.toString()));
				} catch (Exception e) {/*ignore*/}
			}
			else if (Float.class.isAssignableFrom(asType)) {
				o = 0F;
				try {
					return (T)Float.valueOf(Float.parseFloat(value.toString()));
				} catch (Exception e) {/*ignore*/}
			}
			else if (Double.class.isAssignableFrom(asType)) {
				o = 0D;
				try {
					return (T)Double.valueOf(Double.parseDouble(value.toString()));
				} catch (Exception e) {/*ignore*/}
			}
			else if (Boolean.class.isAssignableFrom(asType)) {
				o = Boolean.FALSE;
				try {
					// parseBoolean gives true only for "true" in any case, so other text yields
					// false, not the default.
					return (T)Boolean.valueOf(Boolean.parseBoolean(value.toString()));
				} catch (Exception e) {/*ignore*/}
			}
			else if (asType.isInstance(value)) {
				return (T)value;
			}
			return defaultValue != null ? defaultValue : (T)o;
		}
		return defaultValue;
	}
	
	/**
	 * Two nulls are equal; a null never equals a non-null.
	 */
	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	
	/**
	 * Closing the stream before taking the bytes flushes all serialized data into the buffer.
	 */
	public static String objectToString(Serializable o) throws IOException { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		ObjectOutputStream oos = new ObjectOutputStream( baos ); 
		oos.writeObject( o ); 
		oos.close();
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
	
	public static Object objectFromString(String s) throws IOException , ClassNotFoundException { 
		if (s == null) {
			throw new IllegalArgumentException("String is null");
		}
		// Decodes text from objectToString and reads back one object; the caller must cast it.
		byte [] data = Base64.decode(s, Base64.NO_WRAP); 
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		Object o  = ois.readObject(); 
		ois.close();
		return o; 
	}
}
