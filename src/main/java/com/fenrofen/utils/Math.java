package com.fenrofen.utils;

public class Math {

	public static int max(int... values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("Cannot calculate max for 0 elements");
		}
		// A safe start, since the empty case is rejected and every element replaces it if larger.
		int value = Integer.MIN_VALUE;
		for (int val : values) {
			value = java.lang.Math.max(value, val);
		}
		return value;
	}
	
	public static int min(int... values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("Cannot calculate min for 0 elements");
		}
		int value = Integer.MAX_VALUE;
		for (int val : values) {
			value = java.lang.Math.min(value, val);
		}
		return value;
	}
	
	/**
	 * Returns the midpoint of the smallest and largest values: (1, 2, 9) gives 5.0.
	 */
	public static float median(int... values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("Cannot calculate median for 0 elements");
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int val : values) {
			min = java.lang.Math.min(min, val);
			max = java.lang.Math.max(max, val);
		}
		// Widening max to float first keeps the sum out of int overflow, e.g. two
		// Integer.MAX_VALUE values.
		return (((float) max + min) / 2f);
	}
	
	public static float average(int... values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("Cannot calculate average for 0 elements");
		}
		int value = 0;
		for (int val : values) {
			value += val;
		}
		// Float division keeps the fraction: (1, 2) gives 1.5.
		return (((float)value) / values.length);
	}
	
	/**
	 * Narrows the value of a certain range inside another range of values. 
	 * For example: 
	 * 	Suppose actual values are in a range between 0 and 1000. 
	 * 	The value 150 lies between 0 and 1000. 
	 * 	The narrow-range is now between 200 and 300. 
	 * 	The value 150 will be set to 200 + 0.15 * 100, which is 215. 
	 */
	public static float narrowValue(float value, float currentMin, float currentMax, float narrowMin, float narrowMax) {
		if (value < currentMin || value > currentMax) {
			throw new IllegalArgumentException("Value cannot be outside the current range");
		}
	    // If currentMin equals currentMax, this is 0/0 and the result is NaN.
	    float ratio = (value - currentMin) / (currentMax - currentMin);
		return narrowMin + ratio * (narrowMax - narrowMin);
	}
	
}
