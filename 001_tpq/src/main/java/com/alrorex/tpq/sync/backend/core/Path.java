/*
 * Returns the text before the last '/'. For example, "a/b/c" gives "a/b", and a path without a
 * slash gives "".
 */
package com.alrorex.tpq.sync.backend.core;

public class Path {

	
	public static String getParent(String path){
		int slashPos = path.lastIndexOf('/');
		if(slashPos < 0) return "";
		
		return path.substring(0, slashPos);
		
	}
}
