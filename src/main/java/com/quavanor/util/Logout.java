/*
 * The log method has an empty body, so every call outputs nothing.
 */
package com.quavanor.util;

public class Logout {
	public final static String tag = "assistant.out"; 
	public final static boolean TYPE = false;
	public final static boolean CESHI = false;
	
	public static void log(Object obj){
	}
}
