package com.welvilin.welvilin.ui.widget.wheel.adapters;

import android.content.Context;

/**
 * Shows each integer from minValue to maxValue, both ends included, as one item.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;
	
	// Values
	private int minValue;
	private int maxValue;
	
	// format
	private String format;
	private String lable;

	/**
	 * Constructor
	 * @param context the current context
	 */
	public NumericWheelAdapter(Context context, String lable) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, lable);
	}
	
	/**
	 * Constructor
	 * @param context the current context
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String lable) {
		this(context, minValue, maxValue, null, lable);
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 * @param lable text after the numberic
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String lable) {
		super(context);
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.lable = lable;
	}

    
	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index maps linearly to the value: with minValue 5, index 0 shows 5 and index 3 shows
			// 8.
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		// Indices outside the item range give null instead of a number.
		return null;
	}

	
	@Override
	public int getItemsCount() {
		// Both ends are counted, so the defaults 0..9 give 10 items.
		return maxValue - minValue + 1;
	}
	
	@Override
	public String getlable() { return lable;}
}
