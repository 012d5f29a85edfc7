/*
 * Static helpers over arrays, sets, iterables and enum constants: reverse linear searches, lenient
 * enum lookup by name, conversion to String arrays, joining into text, and filter and map through
 * the FilterFunction and MapFunction callbacks. The enum lookups reuse the array searches on
 * getEnumConstants(). The Object overloads of mkString first box primitive arrays through
 * castArray before reaching the Iterable joiner. The Set overloads of filter and map change the
 * given set in place and return it; the array overloads either write into a caller-supplied array
 * of equal length or build a new one.
 */
package com.fenrofen.utils;

import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

public final class CustomArrayUtils {
	
	/**
	 * The eight primitive array classes; castArray boxes these element by element because they
	 * cannot be cast to Object[].
	 */
	private static final Class<?>[] ARRAY_PRIMITIVE_TYPES = {
		int[].class,
		float[].class,
		double[].class,
		boolean[].class,
		byte[].class,
		short[].class,
		long[].class,
		char[].class
	};
	
	/*
	 * Functor interfaces
	 */
	public static interface FilterFunction<X> {
		boolean accept(X x);
	}
	
	public static interface MapFunction<X,Y> {
		Y apply(X x);
	}

	private CustomArrayUtils() {
		/*
		 * IT'S STATIC
		 */
	}
	
	/**
	 * Turns an array held as Object into Object[]: a primitive array is copied into a new Object[]
	 * of boxed values (int[]{1,2} becomes Integer 1 and Integer 2), while anything else is cast
	 * directly, so an Object[] comes back as the same instance.
	 */
	private static Object[] castArray(Object val) {
		Class<?> valKlass = val.getClass();
		Object[] outputArray = null;
		
		for (Class<?> arrKlass : ARRAY_PRIMITIVE_TYPES) {
			if (valKlass.isAssignableFrom(arrKlass)) {
				int arrlength = Array.getLength(val);
				outputArray = new Object[arrlength];
				for (int i = 0; i < arrlength; ++i) {
					outputArray[i] = Array.get(val, i);
				}
				break;
			}
		}
		
		if (outputArray == null) {
			outputArray = (Object[]) val;
		}
		
		return outputArray;
	}

    /**
     * Returns the highest index whose element is identical to o or equal by o.equals, scanning
     * from the end; a null o matches only null slots. For {a, b, a} and a the result is 2, not 0;
     * no match gives -1.
     */
    public static int sequentialSearch(Object[] objs, Object o) {
		if (objs.length == 0) {
			return -1;
		}
		for (int idx = objs.length - 1; idx >= 0; idx--) {
			if (o == objs[idx] || (o != null && o.equals(objs[idx]))) {
				return idx;
			}
		}
    	return -1;
    }

    /**
     * Same reverse scan, but a match is comparator.compare(element, o) == 0, so the comparator
     * decides how nulls are treated.
     */
    public static <T> int sequentialSearch(T[] objs, T o, Comparator<T> comparator) {
		if (objs.length == 0) {
			return -1;
		}
		for (int idx = objs.length - 1; idx >= 0; idx--) {
			if (comparator.compare(objs[idx], o) == 0) {
				return idx;
			}
		}
    	return -1;
    }

    /**
     * String arrays go to the String-only scan; other arrays compare o with each non-null
     * element's toString() ignoring case. Two nulls match by identity, and a null o matches
     * nothing else.
     */
    public static int sequentialCaseInsensitiveSearch(Object[] objs, String o) {
		if (objs.length == 0) {
			return -1;
		}
		else if (objs instanceof String[]) {
			return sequentialStringCaseInsensitiveSearch((String[])objs, o);
		}
		else {
			for (int idx = objs.length - 1; idx >= 0; idx--) {
				if (o == objs[idx] || (o != null && objs[idx] != null && o.equalsIgnoreCase(objs[idx].toString()))) {
					return idx;
				}
			}
			return -1;
		}
    }

    private static int sequentialStringCaseInsensitiveSearch(String[] objs, String o) {
    	int idx;
		for (idx = objs.length - 1; idx >= 0; idx--) {
			if (o == objs[idx] || (o != null && o.equalsIgnoreCase(objs[idx]))) {
				return idx;
			}
		}
		// A loop that finds no match leaves idx at -1, so returning idx yields the usual not-found
		// value.
		return idx;
    }

    public static <T extends Enum<T>> T weakValueOf(Class<T> enumClass, String value) {
    	return CustomArrayUtils.weakValueOf(enumClass, value, null);
    }

    /**
     * Returns the constant whose name() equals value exactly, or defValue when none does; unlike
     * Enum.valueOf, an unknown or null value gives defValue instead of an exception (null in the
     * two-argument form).
     */
    public static <T extends Enum<T>> T weakValueOf(Class<T> enumClass, String value, T defValue) {
		Enum[] constants = enumClass.getEnumConstants();
		int i = 0;
		int count = constants.length;
		while (i < count) {
			Enum e = constants[i];
			if (e.name().equals(value)) {
				return (T)e;
			}
			i++;
		}
		return defValue;
    }

    /**
     * Same as weakValueOf but ignoring case, so "red" finds a constant named RED; the first match
     * in declaration order wins.
     */
    public static <T extends Enum<T>> T weakCaseInsensitiveValueOf(Class<T> enumClass, String value, T defValue) {
		Enum[] constants = enumClass.getEnumConstants();
		int i = 0;
		int count = constants.length;
		while (i < count) {
			Enum e = constants[i];
			if (e.name().equalsIgnoreCase(value)) {
				return (T)e;
			}
			i++;
		}
		return defValue;
    }

    /**
     * Resolves value to a constant by exact name, then finds its position in getEnumConstants();
     * an unknown name yields a null constant, which matches no slot, so the result is -1.
     */
    public static <T extends Enum<T>> int sequentialSearch(Class<T> enumClass, String value) {
    	return CustomArrayUtils.sequentialSearch(enumClass.getEnumConstants(), CustomArrayUtils.weakValueOf(enumClass, value));
    }

    /**
     * The constants array is not a String[], so each constant's toString() is compared ignoring
     * case; an enum that overrides toString is matched by that text rather than by its name.
     */
    public static <T extends Enum<T>> int sequentialCaseInsensitiveSearch(Class<T> enumClass, String value) {
    	return CustomArrayUtils.sequentialCaseInsensitiveSearch(enumClass.getEnumConstants(), value);
    }
    
    /**
     * With preserveNulls and a real String[], the same array instance is returned uncopied.
     * Otherwise a new array is filled: strings are kept, nulls stay null only when preserveNulls
     * is set, and anything else goes through String.valueOf, so {1, null} with preserveNulls false
     * gives {"1", "null"}.
     */
    public static String[] toStringArray(Object[] arr, boolean preserveNulls) {
    	String[] ret;
     	if (arr instanceof String[] && preserveNulls) {
    		ret = (String[])arr;
    	}
     	else {
        	ret = new String[arr.length];
         	for (int i = 0; i < ret.length; i++) {
         		ret[i] = arr[i] instanceof String ? 
         				(String)arr[i] : 
         				preserveNulls && arr[i] == null ? null : String.valueOf(arr[i]);
         	}
     	}
     	return ret;
    }

    public static String[] toStringArray(Object[] arr) {
    	return CustomArrayUtils.toStringArray(arr, true);
    }

    /**
     * Joins elements with separator between neighbours, wrapped in startStr and endStr, each left
     * out when null. For 1, 2, 3 with "[", ", ", "]" the result is "[1, 2, 3]"; an empty iterable
     * gives only start and end.
     */
    public static String mkString(Iterable<?> elements, String startStr, String separator, String endStr) {
    	StringBuilder sb = new StringBuilder();
    	
    	if (startStr != null) {
    		sb.append(startStr);
    	}
    	
    	// The flag keeps the separator off the first element, so n elements get n - 1 separators.
    	boolean firstElem = true;
    	for (final Object elem : elements) {
    		if (firstElem) {
    			firstElem = false;
    		}
    		else {
    			sb.append(separator);
    		}
        	sb.append(elem);
    	}
    	
    	if (endStr != null) {
    		sb.append(endStr);
    	}
    	
    	return sb.toString();
    }
    
    public static String mkString(Iterable<?> elements, String separator) {
    	return CustomArrayUtils.mkString(elements, null, separator, null);
    }

    public static String mkString(Object[] elements, String startStr, String separator, String endStr) {
    	return CustomArrayUtils.mkString(Arrays.asList(elements), startStr, separator, endStr);
    }
    
    public static String mkString(Object[] elements, String separator) {
    	return CustomArrayUtils.mkString(elements, null, separator, null);
    }
    
	/**
	 * Accepts an array held as Object, including primitive arrays: castArray boxes them first, so
	 * int[]{4, 5} joined with "-" gives "4-5".
	 */
	public static String mkString(Object elements, String startStr, String separator, String endStr) {
    	return CustomArrayUtils.mkString(CustomArrayUtils.castArray(elements), startStr, separator, endStr);
    }
    
    public static String mkString(Object elements, String separator) {
    	return CustomArrayUtils.mkString(elements, null, separator, null);
    }
    
    /**
     * Replaces each element of the set by fun's result, in place. Results are queued while each
     * original is removed through the iterator, and are added back only once iteration ends, since
     * adding mid-iteration would disturb the iterator. Coinciding results collapse, so {1, 2, 3}
     * with x -> x / 2 becomes {0, 1}. The iterator must support remove.
     */
    public static <T,T_COL extends Set<T>> T_COL map(T_COL orig, MapFunction<T,T> fun) {
    	Iterator<T> it = orig.iterator();
    	Queue<T> processed = new ArrayDeque<T>(orig.size());
    	while (it.hasNext()) {
    		processed.add(fun.apply(it.next()));
    		it.remove();
    	}
    	while (!processed.isEmpty()) {
    		orig.add(processed.remove());
    	}
    	return orig;
    }
    
    /**
     * Removes every element fun rejects through the iterator, changing and returning the given
     * set.
     */
    public static <T,T_COL extends Set<T>> T_COL filter(T_COL orig, FilterFunction<T> fun) {
    	Iterator<T> it = orig.iterator();
    	while (it.hasNext()) {
    		if (!fun.accept(it.next())) {
    			it.remove();
    		}
    	}
    	return orig;
    }
    
    /**
     * Copies the accepted elements of the original array to the same indexes of the destination array.
     * Note that both arrays must be not null and have the same length. Returns the destination array.
     */
    public static <T> T[] filter(T[] orig, T[] dest, FilterFunction<T> fun) {
    	if (orig == null || dest == null || (orig.length != dest.length)) {
    		throw new IllegalArgumentException("invalid arguments");
    	}

    	// Indexes whose element is rejected keep whatever dest already held there.
    	for (int i = 0; i < orig.length; ++i) {
    		if (fun.accept(orig[i])) {
    			dest[i] = orig[i];
    		}
    	}
    	return dest;
    }
    
    /**
     * Copies the accepted elements of the original array, in order, to a new array
     * sized to the number of accepted elements.
     */
    public static <T> T[] filter(T[] orig, FilterFunction<T> fun) {
    	// Accepted elements are buffered first because the result's length is known only after the
    	// whole pass.
    	Queue<T> accepted = new ArrayDeque<T>(orig.length);
    	for (T elem : orig) {
    		if (fun.accept(elem)) {
    			accepted.add(elem);
    		}
    	}
	    // The runtime type matches the component type of the original array.
	    T[] dest = (T[]) Array.newInstance(orig.getClass().getComponentType(), accepted.size());
    	int pos = 0;
    	while (!accepted.isEmpty()) {
    		dest[pos++] = accepted.remove();
    	}
    	return dest;
    }
    
    /**
     * One shared, stateless predicate that accepts any non-null object; filterNotNull casts it to
     * the caller's element type, which holds because accept never relies on the type.
     */
    private static FilterFunction<?> FILTER_NOTNULL = new FilterFunction<Object>() {
		@Override
		public boolean accept(Object x) {
			return x != null;
		}
    };
    
    /**
     * Builds a new, possibly shorter array of the same component type without nulls, e.g. {"a",
     * null, "b"} becomes {"a", "b"}.
     */
    @SuppressWarnings("unchecked")
	public static <T> T[] filterNotNull(T[] orig) {
    	return filter(orig, (FilterFunction<T>)FILTER_NOTNULL);
    }
    
    /**
     * Adds the mapped elements of the original collection to the destination set
     */
    public static <T,Z,T_COL extends Iterable<T>,Z_COL extends Set<Z>> Z_COL map(T_COL orig, Z_COL dest, MapFunction<T,Z> fun) {
    	for (T elem : orig) {
    		// Equal results collapse in dest, so it can end up with fewer new elements than orig
    		// has.
    		dest.add(fun.apply(elem));
    	}
    	return dest;
    }
    
    /**
     * Same type in-place map transformation
     */
    public static <Z> Z[] map(Z[] orig, MapFunction<Z,Z> fun) {
    	// Passing orig as its own destination overwrites each slot with its mapped value and
    	// returns the same array.
    	return CustomArrayUtils.map(orig,orig,fun);
    }
    
    /**
     * Maps each element of the original array to the same index of the destination array. Note that both arrays must be not null and have the same length
     */
    public static <T,Z> Z[] map(T[] orig, Z[] dest, MapFunction<T,Z> fun) {
    	if (orig == null || dest == null || (orig.length != dest.length)) {
    		throw new IllegalArgumentException("source and destination arrays must be not null and have the same length");
    	}

    	// Each result goes to the same index, so positions are kept; when orig and dest are one
    	// array, each slot is read before it is written.
    	for (int i = 0; i < orig.length; ++i) {
    		dest[i] = fun.apply(orig[i]);
    	}
    	return dest;
    }

}
