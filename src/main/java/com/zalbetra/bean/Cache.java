/*
 * Plain data holder for one row stored through the xUtils database layer: an int key plus five
 * string fields. Each field is read and written only through its getter and setter pair, with no
 * checks or conversion.
 */
package com.zalbetra.bean;

import com.lidroid.xutils.db.annotation.Id;

public class Cache {
	@Id
	private int id;
	/**
	 * These strings stay null until their setters run.
	 */
	private String tongdao;
	private String banner;
	private String tuijiankc;
	private String tuijianzy;
	private String zxgonggao;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getTongdao() {
		return tongdao;
	}

	public void setTongdao(String tongdao) {
		this.tongdao = tongdao;
	}

	public String getTuijiankc() {
		return tuijiankc;
	}

	public void setTuijiankc(String tuijiankc) {
		this.tuijiankc = tuijiankc;
	}

	public String getTuijianzy() {
		return tuijianzy;
	}

	public void setTuijianzy(String tuijianzy) {
		this.tuijianzy = tuijianzy;
	}

	public String getZxgonggao() {
		return zxgonggao;
	}

	public void setZxgonggao(String zxgonggao) {
		this.zxgonggao = zxgonggao;
	}
}
