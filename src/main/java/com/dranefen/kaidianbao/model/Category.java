/*
 * Model for a category name and code plus an int num. The two-argument constructor delegates with
 * num 0, and either constructor replaces the "" defaults with its arguments.
 */
package com.dranefen.kaidianbao.model;

public class Category extends Model {
	private static final long serialVersionUID = 1L;

	public String goodsTypeName = "";
	public String goodsTypecode = "";
	public int num;

	public Category(String goodsTypeName, String goodsTypecode) {
		this(goodsTypeName, goodsTypecode, 0);
	}

	public Category(String goodsTypeName, String goodsTypecode, int num) {
		super();
		this.goodsTypeName = goodsTypeName;
		this.goodsTypecode = goodsTypecode;
		this.num = num;
	}
}
