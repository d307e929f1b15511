package com.youdao.bigbang.template.ad;

import java.util.ArrayList;

/**
 * 欢迎页广告请求Req
 * 
 * 
 */
public class LaunchAdReq {

	/**
	 * 广告的位置
	 */
	private String bannerType;
	/**
	 * 交替刷新广告的频率
	 */
	private String refreshTimeFast;
	/**
	 * 静止情况下的刷新频率
	 */
	private String refreshTimeSlow;
	/**
	 * 交替广告的显示间隔
	 */
	private String adsShowInterval;
	/**
	 * 每个广告每天最大曝光次数
	 */
	private String maxShowNumPerDay;
	/**
	 * 交替广告首次显示的间隔
	 */
	private String adsShowFastInterval;
	/**
	 * 广告文件的宽度
	 */
	private String mimeWidth;
	/**
	 * 广告文件的高度
	 */
	private String mimeHeight;
	/**
	 * 用户的id
	 */
	private String memberId;
	/**
	 * 广告数据结构
	 */
	private ArrayList<LaunchAdItem> ads;

	/**
	 * @param bannerType
	 * @param refreshTimeFast
	 * @param refreshTimeSlow
	 * @param adsShowInterval
	 * @param maxShowNumPerDay
	 * @param adsShowFastInterval
	 * @param mimeWidth
	 * @param mimeHeight
	 * @param memberId
	 * @param ads
	 */
	public LaunchAdReq(String bannerType, String refreshTimeFast,
			String refreshTimeSlow, String adsShowInterval,
			String maxShowNumPerDay, String adsShowFastInterval,
			String mimeWidth, String mimeHeight, String memberId,
			ArrayList<LaunchAdItem> ads) {
		// All nine settings are Strings even where they hold numbers (refresh rates, intervals,
		// daily show cap, width, height). A non-numeric value is only caught when a caller parses
		// it, and same-typed parameters in the wrong order still compile.
		super();
		this.bannerType = bannerType;
		// refreshTimeFast applies while ads alternate, and refreshTimeSlow applies when they are
		// static.
		this.refreshTimeFast = refreshTimeFast;
		this.refreshTimeSlow = refreshTimeSlow;
		this.adsShowInterval = adsShowInterval;
		this.maxShowNumPerDay = maxShowNumPerDay;
		// adsShowFastInterval is the wait before the first alternating ad, which is distinct from
		// adsShowInterval between later ones.
		this.adsShowFastInterval = adsShowFastInterval;
		this.mimeWidth = mimeWidth;
		this.mimeHeight = mimeHeight;
		this.memberId = memberId;
		// The list is held by reference and not copied, so later changes to the caller's list show
		// up here. It may be null.
		this.ads = ads;
	}

	/**
	 * @return the bannerType
	 */
	public String getBannerType() {
		return bannerType;
	}

	/**
	 * @param bannerType
	 *            the bannerType to set
	 */
	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	/**
	 * @return the refreshTimeFast
	 */
	public String getRefreshTimeFast() {
		return refreshTimeFast;
	}

	/**
	 * @param refreshTimeFast
	 *            the refreshTimeFast to set
	 */
	public void setRefreshTimeFast(String refreshTimeFast) {
		this.refreshTimeFast = refreshTimeFast;
	}

	/**
	 * @return the refreshTimeSlow
	 */
	public String getRefreshTimeSlow() {
		return refreshTimeSlow;
	}

	/**
	 * @param refreshTimeSlow
	 *            the refreshTimeSlow to set
	 */
	public void setRefreshTimeSlow(String refreshTimeSlow) {
		this.refreshTimeSlow = refreshTimeSlow;
	}

	/**
	 * @return the adsShowInterval
	 */
	public String getAdsShowInterval() {
		return adsShowInterval;
	}

	/**
	 * @param adsShowInterval
	 *            the adsShowInterval to set
	 */
	public void setAdsShowInterval(String adsShowInterval) {
		this.adsShowInterval = adsShowInterval;
	}

	/**
	 * @return the maxShowNumPerDay
	 */
	public String getMaxShowNumPerDay() {
		return maxShowNumPerDay;
	}

	/**
	 * @param maxShowNumPerDay
	 *            the maxShowNumPerDay to set
	 */
	public void setMaxShowNumPerDay(String maxShowNumPerDay) {
		this.maxShowNumPerDay = maxShowNumPerDay;
	}

	/**
	 * @return the adsShowFastInterval
	 */
	public String getAdsShowFastInterval() {
		return adsShowFastInterval;
	}

	/**
	 * @param adsShowFastInterval
	 *            the adsShowFastInterval to set
	 */
	public void setAdsShowFastInterval(String adsShowFastInterval) {
		this.adsShowFastInterval = adsShowFastInterval;
	}

	/**
	 * @return the mimeWidth
	 */
	public String getMimeWidth() {
		return mimeWidth;
	}

	/**
	 * @param mimeWidth
	 *            the mimeWidth to set
	 */
	public void setMimeWidth(String mimeWidth) {
		this.mimeWidth = mimeWidth;
	}

	/**
	 * @return the mimeHeight
	 */
	public String getMimeHeight() {
		return mimeHeight;
	}

	/**
	 * @param mimeHeight
	 *            the mimeHeight to set
	 */
	public void setMimeHeight(String mimeHeight) {
		this.mimeHeight = mimeHeight;
	}

	/**
	 * @return the memberId
	 */
	public String getMemberId() {
		return memberId;
	}

	/**
	 * @param memberId
	 *            the memberId to set
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * @return the ads
	 */
	public ArrayList<LaunchAdItem> getAds() {
		// Returns the live list, so edits through it change this request.
		return ads;
	}

	/**
	 * @param ads
	 *            the ads to set
	 */
	public void setAds(ArrayList<LaunchAdItem> ads) {
		// Replaces the reference without copying or null-checking it.
		this.ads = ads;
	}

}
