package com.qualador.aicleancore.algo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	 /**  
     * 将Date类转化为String类型  
     * @param date  
     * @param format  yyyy-MM-dd  
     * @return  
     */    
	public static String dateToString(Date date, String format) {
	 	// A new formatter is made on each call, so no instance is shared between threads.
	 	SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }
    
    /**  
     * 将毫秒数转换为    String类型  
     * @param millis  
     * @param format  yyyy-MM-dd  
     * @return   
     */  
    public static String longToString(long millis, String format)
    {
        return dateToString(longToDate(millis, format), format);
    }
    
    /**  
     * 将毫秒数转换为  Date类型  
     * @param millis  
     * @param format    yyyy-MM-dd  h:m:s  
     * @return 
     */  
    public static Date longToDate(long millis, String format) {
    	// Formats and then parses again, which drops fields not in the format. With "yyyy-MM-dd"
    	// the result is midnight of that day in the default time zone.
    	Date date = new Date(millis);
    	return stringToDate(dateToString(date,format), format);
    }
    
    /**  
     * 将String类型转化为Date类型  
     * @param string  
     * @param format    yyyy-MM-dd  h:m:s  
     * @return   
     */  
    public static Date stringToDate(String string, String format)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat(format);
    	Date date = null;
    	// Any parse failure is swallowed, and null is returned.
    	try {
			date = formatter.parse(string);
		} catch (Exception e) {
		}
    	return date;
    }
}
