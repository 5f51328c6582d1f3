/*
 * Model whose constructor sets photo and yphoto to "" while param stays null.
 */
package com.dranefen.kaidianbao.model;

public class Modelimg extends Model
{

	private static final long	serialVersionUID	= 1L;

	public Modelimg()
	{
		photo = "";
		yphoto = "";
	}

	public String				photo;
	public String				yphoto;
	public Param				param;
}
