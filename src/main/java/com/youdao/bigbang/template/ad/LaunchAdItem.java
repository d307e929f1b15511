package com.youdao.bigbang.template.ad;

/**
 * 数据--欢迎广告数据结构
 * 
 */
public class LaunchAdItem {
	/**
	 * 广告ID
	 */
	private String advId;
	/**
	 * 开始时间
	 */
	private String startTime;
	/**
	 * 结束时间
	 */
	private String endTime;
	/**
	 * 广告类型
	 */
	private String advType;
	/**
	 * 图片资源
	 */
	private String mimeSrc;
	/**
	 * 启动图的跳转信息
	 */
	private String startLink;
	/**
	 * 跳转连接
	 */
	private String link;
	/**
	 * 广告描述
	 */
	private String title;
	/**
	 * 实体的描述信息
	 */
	private String entity;
	/**
	 * 大图地址
	 */
	private String motionUrl;
	/**
	 * 大图点击后的跳转地址
	 */
	private String motionClickUrl;

	/**
	 * @param advId
	 * @param startTime
	 * @param endTime
	 * @param advType
	 * @param mimeSrc
	 * @param startLink
	 * @param link
	 * @param title
	 * @param entity
	 * @param motionUrl
	 * @param motionClickUrl
	 */
	public LaunchAdItem(String advId, String startTime, String endTime,
			String advType, String mimeSrc, String startLink, String link,
			String title, String entity, String motionUrl,
			String motionClickUrl) {
		// This is the only constructor, so all eleven values must be supplied. They are all
		// Strings, so swapped arguments still compile, and nothing is checked, so nulls are kept.
		super();
		this.advId = advId;
		// Start and end times are stored as raw text. Nothing here parses them or checks that the
		// start comes before the end; that is left to the caller.
		this.startTime = startTime;
		this.endTime = endTime;
		this.advType = advType;
		this.mimeSrc = mimeSrc;
		// startLink is the launch image's jump target, while link is the general jump link. They
		// are separate values and must not be swapped.
		this.startLink = startLink;
		this.link = link;
		this.title = title;
		this.entity = entity;
		// motionUrl and motionClickUrl belong together: the large image and where a click on it
		// leads.
		this.motionUrl = motionUrl;
		this.motionClickUrl = motionClickUrl;
	}

	/**
	 * @return the advId
	 */
	public String getAdvId() {
		return advId;
	}

	/**
	 * @param advId
	 *            the advId to set
	 */
	public void setAdvId(String advId) {
		this.advId = advId;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the advType
	 */
	public String getAdvType() {
		return advType;
	}

	/**
	 * @param advType
	 *            the advType to set
	 */
	public void setAdvType(String advType) {
		this.advType = advType;
	}

	/**
	 * @return the mimeSrc
	 */
	public String getMimeSrc() {
		return mimeSrc;
	}

	/**
	 * @param mimeSrc
	 *            the mimeSrc to set
	 */
	public void setMimeSrc(String mimeSrc) {
		this.mimeSrc = mimeSrc;
	}

	/**
	 * @return the startLink
	 */
	public String getStartLink() {
		return startLink;
	}

	/**
	 * @param startLink
	 *            the startLink to set
	 */
	public void setStartLink(String startLink) {
		this.startLink = startLink;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the entity
	 */
	public String getEntity() {
		return entity;
	}

	/**
	 * @param entity
	 *            the entity to set
	 */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * @return the motionUrl
	 */
	public String getMotionUrl() {
		return motionUrl;
	}

	/**
	 * @param motionUrl the motionUrl to set
	 */
	public void setMotionUrl(String motionUrl) {
		this.motionUrl = motionUrl;
	}

	/**
	 * @return the motionClickUrl
	 */
	public String getMotionClickUrl() {
		return motionClickUrl;
	}

	/**
	 * @param motionClickUrl the motionClickUrl to set
	 */
	public void setMotionClickUrl(String motionClickUrl) {
		this.motionClickUrl = motionClickUrl;
	}

}
