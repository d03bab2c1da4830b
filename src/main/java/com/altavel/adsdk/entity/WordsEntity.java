/*
 * Serializable value object pairing an int s and string w with a colour-like string c.
 */
package com.altavel.adsdk.entity;

import java.io.Serializable;

public class WordsEntity implements Serializable {
	int s;
	String w;
	String c;

	/**
	 * This constructor sets c to "#ffffff"; the three-argument form stores c as given, null
	 * included.
	 */
	public WordsEntity(int s, String w) {
		this.s = s;
		this.w = w;
		this.c = "#ffffff";
	}

	public WordsEntity(int s, String w, String c) {
		this.s = s;
		this.w = w;
		this.c = c;
	}

	public String getC() {
		return c;
	}

	public int getS() {
		return s;
	}

	public String getW() {
		return w;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setS(int s) {
		this.s = s;
	}

	public void setW(String w) {
		this.w = w;
	}

	@Override
	public String toString() {
		return "WordsEntity{" + "s=" + s + ", w='" + w + '\''
				+ ", c='" + c + '\'' + '}';
	}
}
