/*
 * A serializable bean with two int fields and three String fields and plain getters and setters.
 * Implementing Serializable lets instances go through Java serialization, for example inside an
 * Android Bundle.
 */
package com.quavanor.bean;

import java.io.Serializable;

public class App_tuijianinfoBean implements Serializable{
    private String appid;

    private String yytimg;

    private String imgname;
    
    /**
     * The only enclosing class in this document that declares paystatus and genre both as int;
     * AppinfoBean.AppInfo declares paystatus as a String.
     */
    private int genre;
    
    private int paystatus;
    
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getYytimg() {
        return yytimg;
    }

    public void setYytimg(String yytimg) {
        this.yytimg = yytimg;
    }

    public String getImgname() {
        return imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}

	public int getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(int paystatus) {
		this.paystatus = paystatus;
	}
	
	
}
