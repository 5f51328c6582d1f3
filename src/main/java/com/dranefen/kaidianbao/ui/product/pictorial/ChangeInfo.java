/*
 * Holds an image edit as x and y offsets, given as fractions of the display area, plus a scale
 * factor, with value equality, a copy and a reset.
 */
package com.dranefen.kaidianbao.ui.product.pictorial;

/**
 * 提供与未编辑前图的偏移量，通过此偏移量可以还原用户的编辑.
 * 
 */
public class ChangeInfo implements Cloneable {
	// 相对于初始位置的偏移（占显示区域的比例）及缩放比例
	public float x = 0;
	public float y = 0;
	public float scale = 1;

	@Override
	public boolean equals(Object o) {
		if (o instanceof ChangeInfo) {
			ChangeInfo c = (ChangeInfo) o;
			// Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike
			// ==.
			if (Float.compare(this.x, c.x) == 0
					&& Float.compare(this.y, c.y) == 0
					&& Float.compare(this.scale, c.scale) == 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override  
    public ChangeInfo clone() {
		ChangeInfo c = new ChangeInfo();
		c.x =  this.x;
		c.y = this.y;
		c.scale = this.scale;
		return c;
	}

	public void reset() {
		this.x = 0;
		this.y = 0;
		this.scale = 1;
	}
}
