package com.galdafen.otp;

import android.graphics.Bitmap;

public class App {
	private int id;
	private String name;
	private String shortName;
	private String packApp, classApp;
	private int version;
	private String marketLink, providerLink, imageLink;
	private int imgHide;
	private Bitmap imgShow;

	/**
	 * @return the packApp
	 */
	public String getPackApp() {
		return packApp;
	}

	/**
	 * @param packApp the packApp to set
	 */
	public void setPackApp(String packApp) {
		this.packApp = packApp;
	}

	/**
	 * @return the classApp
	 */
	public String getClassApp() {
		return classApp;
	}

	/**
	 * @param classApp the classApp to set
	 */
	public void setClassApp(String classApp) {
		this.classApp = classApp;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the shortName
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @param shortName
	 *            the shortName to set
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return the marketLink
	 */
	public String getMarketLink() {
		return marketLink;
	}

	/**
	 * @param marketLink
	 *            the marketLink to set
	 */
	public void setMarketLink(String marketLink) {
		this.marketLink = marketLink;
	}

	/**
	 * @return the providerLink
	 */
	public String getProviderLink() {
		return providerLink;
	}

	/**
	 * @param providerLink
	 *            the providerLink to set
	 */
	public void setProviderLink(String providerLink) {
		this.providerLink = providerLink;
	}

	/**
	 * @return the imageLink
	 */
	public String getImageLink() {
		return imageLink;
	}

	/**
	 * @param imageLink
	 *            the imageLink to set
	 */
	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	/**
	 * @return the imgShow
	 */
	public Bitmap getImgShow() {
		return imgShow;
	}

	/**
	 * @param imgShow
	 *            the imgShow to set
	 */
	public void setImgShow(Bitmap imgShow) {
		this.imgShow = imgShow;
	}

	/**
	 * @return the imgHide
	 */
	public int getImgHide() {
		return imgHide;
	}

	/**
	 * @param imgHide
	 *            the imgHide to set
	 */
	public void setImgHide(int imgHide) {
		this.imgHide = imgHide;
	}

}
