package com.youdao.bigbang.template;

/**
 * Plain holder for one item. Every field is stored exactly as passed, with no parsing, trimming or
 * null checks, so the two dates stay raw strings that callers must parse and validate.
 */
public class OptItem {
	private String des;
	private String dropDate;
	private String id;
	/**
	 * The ratio is kept as text, not a number, so any conversion happens in the caller.
	 */
	private String imgRatio;
	private String imgUrl;
	private String name;
	private String onlineDate;
	private String type;
	/**
	 * Held by reference: the constructor and setter share the caller's JumpActionItem rather than
	 * copying it.
	 */
	private JumpActionItem act;
	/**
	 * This is the only primitive field, so it can never be null, unlike the strings.
	 */
	private int style;
	/**
	 * @param des
	 * @param dropDate
	 * @param id
	 * @param imgRatio
	 * @param imgUrl
	 * @param name
	 * @param onlineDate
	 * @param type
	 * @param act
	 * @param style
	 */
	public OptItem(String des, String dropDate, String id, String imgRatio,
			String imgUrl, String name, String onlineDate, String type, JumpActionItem act, int style) {
		super();
		this.des = des;
		this.dropDate = dropDate;
		this.id = id;
		this.imgRatio = imgRatio;
		this.imgUrl = imgUrl;
		this.name = name;
		this.onlineDate = onlineDate;
		this.type = type;
		this.act = act;
		this.style = style;
	}
	/**
	 * @return the des
	 */
	public String getDes() {
		return des;
	}
	/**
	 * @param des the des to set
	 */
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * @return the dropDate
	 */
	public String getDropDate() {
		return dropDate;
	}
	/**
	 * @param dropDate the dropDate to set
	 */
	public void setDropDate(String dropDate) {
		this.dropDate = dropDate;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the imgRatio
	 */
	public String getImgRatio() {
		return imgRatio;
	}
	/**
	 * @param imgRatio the imgRatio to set
	 */
	public void setImgRatio(String imgRatio) {
		this.imgRatio = imgRatio;
	}
	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the onlineDate
	 */
	public String getOnlineDate() {
		return onlineDate;
	}
	/**
	 * @param onlineDate the onlineDate to set
	 */
	public void setOnlineDate(String onlineDate) {
		this.onlineDate = onlineDate;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the act
	 */
	public JumpActionItem getAct() {
		return act;
	}
	/**
	 * @param act the act to set
	 */
	public void setAct(JumpActionItem act) {
		this.act = act;
	}
	
	/**
	 * @return the style
	 */
	public int getStyle() {
		return style;
	}
	/**
	 * @param style the style to set
	 */
	public void setStyle(int style) {
		this.style = style;
	}
	
	
}
