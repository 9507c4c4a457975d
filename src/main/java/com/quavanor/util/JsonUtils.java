/*
 * Parses JSON into the given class with one shared Gson; malformed JSON prints a stack trace and
 * yields null.
 */
package com.quavanor.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
	
	private final static Gson gson = new Gson();
	
	public static <T> T getObject(String json,Class<T> c){
		T t = null;
		try {
			t = gson.fromJson(json, c);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}
}
