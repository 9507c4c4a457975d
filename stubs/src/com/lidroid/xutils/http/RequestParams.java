// Replacement for xUtils 2's com.lidroid.xutils.http.RequestParams, written for this project from the app's calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request, kept in the order they were added. Body parameters go in the POST
 * body (form-urlencoded, or multipart/form-data once a File is added), or a GET's query string.
 * Text is sent as UTF-8.
 */
public class RequestParams {

	final List<String[]> bodyParams = new ArrayList<String[]>();
	final List<String> fileNames = new ArrayList<String>();
	final List<File> files = new ArrayList<File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}
}
