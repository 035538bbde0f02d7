package com.alrorex.tpq.sync.backend.core;

public class Path {

	
	public static String getParent(String path){
		int slashPos = path.lastIndexOf('/');
		if(slashPos < 0) return "";
		
		String p = path.substring(0, slashPos);
		return p;
		
	}
}
