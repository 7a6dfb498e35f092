/*
 * Summary statistics over collections of integers.
 */
package com.calvino.timecontrol.util;

import java.util.Collection;

public class MathHelper {
	
	private MathHelper() {/* do not instantiate */}
	
	public static int[] getMinMax(Collection<Integer> values) {
		// Both start at 0, so min is never above 0 and max never below it; an empty collection
		// gives {0, 0}.
		int min = 0;
		int max = 0;
		for (int value : values) {
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		return new int[] {min, max};
	}
	
	public static int getSum(Collection<Integer> values) {
		int sum = 0;
		for (int value : values) {
			sum += value;
		}
		return sum;
	}
	
	public static int getAverage(Collection<Integer> values) {
		int size = 0;
		// Zero entries are left out of the count, so {0, 30, 90} averages 120/2 = 60.
		for (int value : values) if (value != 0) ++size;
		return size != 0? getSum(values)/size : 0;
	}

}
