/*
 * Serializable word entry whose getters and setters only store and return their fields, so it can
 * be put into an Intent extra. The word list uses w, p, i and url for text, pronunciation,
 * meanings and audio.
 */
package com.zendabex.student.dictionary.bean;

import java.io.Serializable;
import java.util.List;

public class Word implements Serializable{
	private List<List<String>> a;
	private List<List<String>> e;
	/**
	 * The word list reads size() and the first element of this list, so it should not be null for
	 * words shown there.
	 */
	private List<String> i;
	private String p;
	private List<List<String>> s;
	private String url;
	private String w;
	public List<List<String>> getA() {
		return a;
	}
	public void setA(List<List<String>> a) {
		this.a = a;
	}
	public List<List<String>> getE() {
		return e;
	}
	public void setE(List<List<String>> e) {
		this.e = e;
	}
	public List<String> getI() {
		return i;
	}
	public void setI(List<String> i) {
		this.i = i;
	}
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public List<List<String>> getS() {
		return s;
	}
	public void setS(List<List<String>> s) {
		this.s = s;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getW() {
		return w;
	}
	public void setW(String w) {
		this.w = w;
	}
}
