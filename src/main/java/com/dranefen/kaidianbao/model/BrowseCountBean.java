/*
 * Plain non-serializable holder of three int fields, each starting at 0.
 */
package com.dranefen.kaidianbao.model;

public class BrowseCountBean
{
    public int    count;
	public int    tcount;
	public int     id;
}
