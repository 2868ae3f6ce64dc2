/*
 * Holds the constant preference key "guideShowed" for app-wide use.
 */
package com.example.core;

public class CommConst {
	public final static String SP_GUIDE_SHOWED_BOOLEAN = "guideShowed";
}
