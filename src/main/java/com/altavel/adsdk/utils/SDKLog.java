/*
 * Gives the SDK one logging entry point. Every level method has an empty body, so a call does
 * nothing beyond evaluating its arguments, such as string concatenation at the call site.
 * appendStringToFile is the one method that writes: it appends text to the file at a given path.
 */
package com.altavel.adsdk.utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/** Custom Log class; all log output is dropped */
public class SDKLog {

    public static void e(String tag, String message) {
    }

    //警告
    public static void w(String tag, String message){
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message){
    }

    public static void v(String tag, String message){
    }

    public static void e(String tag, String message, Exception e){
    }
    public static void w(String tag, String message, Exception e){
    }
    public static void v(String tag, String message, Exception e){
    }
    public static void i(String tag, String message, Exception e){
    }
    public static void d(String tag, String message, Exception e) {
    }
    public static void appendStringToFile(String path,String content){
    	BufferedWriter bufferedWriter = null;
    	try {
			// Append mode creates the file if it is missing and keeps its earlier content; text is
			// encoded with the platform default charset.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path,true)));
			bufferedWriter.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closing flushes the buffer, so the text reaches the file only here; failures are
			// printed and never thrown.
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
