/*
 * A banner entry: an image path and a title, both strings with getters and setters.
 */
package com.zalbetra.bean;

public class BannerImg {
	private String image;
	private String title;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
