package com.youdao.bigbang.template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模版  复述  数据结构
 *
 */
public class RepeatItem extends Item {
	/**
	 * 听力 文本
	 */
	private String audio;
	/**
	 * 翻译
	 */
	private String trans;
	/**
	 * 问题文本
	 */
	private String question;
	
	/**
	 * 提示
	 */
	private List<String> tips = new ArrayList<>();

	/**
	 * 构造函数
	 */
	public RepeatItem() {
		super();
	}
	
	/**
	 * 
	 * @param id
	 * @param type
	 * @param missionId
	 * @param audio 听力
	 * @param trans  翻译
	 * @param question 问题
	 * @param tips 提供的关键词等 内容
	 */
	public RepeatItem(int id, String type, String missionId, String audio,
			String trans, String question, List<String> tips) {
		super(id, type, missionId);
		this.audio = audio;
		this.trans = trans;
		this.question = question;
		this.tips = tips;
	}
	/**
	 * 听力
	 * @return
	 */
	public String getAudio() {
		return audio;
	}
	/**
	 * 听力
	 * @param audio
	 */
	public void setAudio(String audio) {
		this.audio = audio;
	}
	/**
	 * 翻译
	 * @return
	 */
	public String getTrans() {
		return trans;
	}
	/**
	 * 翻译
	 * @param trans
	 */
	public void setTrans(String trans) {
		this.trans = trans;
	}
	/**
	 * 问题
	 * @return
	 */
	public String getQuestion() {
		return question;
	}
	/**
	 * 问题
	 * @param question
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * 提供的 关键词等 内容
	 * @return
	 */
	public List<String> getTips() {
		return tips;
	}
	/**
	 * 提供的 关键词等 内容
	 * @param tips
	 */
	public void setTips(List<String> tips) {
		this.tips = tips;
	}
	/**
	 * 提供的 关键词等 内容
	 * @param item
	 */
	public void addTip(String item) {
		tips.add(item);
	}
	
	/**
	 * html格式化后的 提示
	 * @return
	 */
	public String getHtmlTips() {
		StringBuilder sb = new StringBuilder();
		// Each tip becomes its own paragraph, and an empty list yields "".
		for(String tip : tips) {
			sb.append("<p>");
			sb.append(tip);
			sb.append("</p>");
		}
		return sb.toString();
	} 
	
	/**
	 * 获取复述的练习问题,去除@
	 * @return
	 */
	public String getNormalQuestion() {
		// Removes every '@', paired or not. It throws if question was never set.
		return question.replace("@", "");
	}
	
	/**
	 * 获取复述的练习问题，
	 * 成对的@之间的内容黄色高亮显示
	 * @return
	 */
	public String getHtmlQuestion() {
		// An odd '@' opens a highlight span and an even one closes it. Pair n (0-based, count/2)
		// takes tips.get(n) as data-tip, left empty once the tips run out. For example, "a@b@c@d@"
		// with tips [x] gives a<span…data-tip="x">b</span>c<span…data-tip="">d</span>.
		int len = question.length();
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(int i=0;i<len;i++) {
			if(question.charAt(i) == '@') {
				count++;
				if((count&1)==1) {
					sb.append("<span class=\"strong-yellow\" data-tip=\"");
					if(getTips().size() > count/2) {
						sb.append(getTips().get(count/2));
					}
					sb.append("\">");
				} else {
					sb.append("</span>");
				}
			} else {
				sb.append(question.charAt(i));
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Missing text keys become "" through optString. Tips are appended to the existing list, so
	 * parsing twice duplicates them. Any exception is printed and a partly filled item is
	 * returned.
	 */
	public RepeatItem formJson(JSONObject json) {
		super.fromJson(json);
		try {
			audio = json.optString("audio");
			trans = json.optString("trans");
			question = json.optString("question");
			JSONArray array = json.optJSONArray("tips");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					addTip(((JSONObject)array.get(i)).getString("tip"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	

	@Override
	public int getKnowledgeNum() {
		// The null check covers lists passed in through the constructor or setTips.
		return (tips == null || tips.size() == 0) ? 0 : tips.size();
	}
}
