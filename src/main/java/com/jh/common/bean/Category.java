/*
 * Serializable pair of a category name and its app count, with getName and setName reading and
 * writing CategoryName.
 */
package com.jh.common.bean;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 5671960844624446188L;
	private int   AppCount;
	private String CategoryName;
	public Category(String name,int count){ 
		this.CategoryName = name; 
		this.AppCount = count;
	} 
	/**
	 * The no-argument form leaves the name null and the count 0.
	 */
	public Category() { 
		 
	} 
	public String getName() { 
		return CategoryName; 
	} 
	public void setName(String mName) { 
		this.CategoryName = mName; 
	} 
	public int getAppCount() { 
		return AppCount; 
	} 
	public void setAppCount(int mAppCount) { 
		this.AppCount = mAppCount; 
	} 
}
