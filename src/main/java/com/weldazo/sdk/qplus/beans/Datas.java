/*
 * Plain holder for a slice of a short array, given by offset and count, plus end and delete flags.
 */
package com.weldazo.sdk.qplus.beans;

public class Datas {
	public short[] mData;
	
	public int offset;
	public int count;
	
	public boolean isEnd=false;
	public boolean isDelete = false;
	
	public Datas(){};
	
	public Datas(short[] data,int offset,int count)
	{
		mData = data;
		this.offset = offset;
		this.count = count;
	}
}
