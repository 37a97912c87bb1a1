/*
 * Holds one country entry's name, dialing number, sort key and optional photo, and derives a copy
 * of the number without separators.
 */
package com.belmetro.country;

import android.graphics.drawable.Drawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryModel {
    //名称
    public String countryName;
    //号码
    public String countryNumber;
    //排序Key
    public String countrySortKey;
	//去除横线和空白的号码
    public String simpleCountryNumber;
	//头像
    public Drawable contactPhoto;

    public CountryModel(String name, String number, String sortKey) {
        this.countryName = name;
        this.countryNumber = number;
        this.countrySortKey = sortKey;
        
        if(number!=null){
        	// The pattern matches each hyphen or whitespace character, so "+1 - 34" becomes
        	// "+134"; a null number leaves simpleCountryNumber null.
        	String regEx="\\-|\\s";  
        	Pattern p = Pattern.compile(regEx);    
        	Matcher m = p.matcher(number); 
        	this.simpleCountryNumber = m.replaceAll("");
        }
	}
}
