/*
 * Supplies a wheel with an item count, item strings by index, and a maximum length.
 */
package com.zg118.xnlbs.common;

public interface XNWheelAdapter {
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
}
