/*
 * Typed wrapper over a Parse object that holds one promoted app's record. Each getter reads one
 * field by its string key, and each setter writes one, so changing a key here changes which stored
 * column is used.
 */
package com.welribex.photomirror;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Binds this class to the "MoreAppsData" Parse class, which is the same name the more-apps query
 * asks for.
 */
@ParseClassName("MoreAppsData")
public class Category extends ParseObject{		      
	public String getappName() {

	    return getString("app_name");
	  }
	
	public void setAppName(String value) {

	   put("app_name", value);
	}
	
	public Integer getAppId() {

	    return getInt("app_id");
	  }
	
	public void setAppId(int value) {

	   put("app_id", value);
	}
	
	public String getAppDesc() {

	    return getString("app_description");
	  }
	
	public void setAppDesc(String value) {

	   put("app_description", value);
	}
	
	public String getAppUrl() {

	    return getString("app_url");
	  }
	
	public void setAppUrl(String value) {

	   put("app_url", value);
	}
	
	public ParseFile getAppImage() {
	    return getParseFile("app_image");
	}

	public void setAppImage(ParseFile value) {

	   put("app_image", value);
	}
	
	 public String getlanguage() {

		    return getString("language");
		  }
		
		public void setlanguage(String value) {

		   put("language", value);
		}
}
