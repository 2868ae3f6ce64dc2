/*
 * Holds app-wide constants: a server host name, and which build variant the app runs as, with a
 * numeric flag beside it.
 */
package com.example.weijiaxiao;

public class Constants {
	//--------------------常用前缀-----------------------
	public static final String IP = "www.school-portal.example";

	//-------------------限制程序版本-------
	public static enum VersionType{
		NINGXIAYDRRT,
		WEIJIAXIAO
	}
	public static final VersionType type = VersionType.NINGXIAYDRRT;//当前版本 
	public static final int V_TYPE=1;//版本标示位
}
