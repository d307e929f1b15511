package com.youdao.bigbang.template;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板  谈话 数据结构
 *
 */
public class TalkItem extends Item {
	
	/**
	 * 提问
	 */
	private String question;
	
	/**
	 * 迭代段落
	 */
	private List<TalkPara> talkParas = new ArrayList<>();
	
	/**
	 * 提交后的评价
	 */
	private String evaluation;
	
	/**
	 * 构造函数
	 */
	public TalkItem() {
		super();
	}
	
	/**
	 * 完整构造
	 * @param id
	 * @param type
	 * @param missionId
	 * @param question
	 * @param talkParas
	 */
	public TalkItem(int id, String type, String missionId, String question,
			List<TalkPara> talkParas) {
		super(id, type, missionId);
		this.question = question;
		this.talkParas = talkParas;
	}
	
	/**
	 * 获取提问
	 * @return
	 */
	public String getQuestion() {
		return question;
	}
	/**
	 * 设置提问
	 * @param question
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	
	/**
	 * 获取对话段落
	 * @return 段落列表
	 */
	public List<TalkPara> getTalkParas() {
		return talkParas;
	}
	/**
	 * 设置对话段落
	 * @param talkParas
	 */
	public void setTalkParas(List<TalkPara> talkParas) {
		this.talkParas = talkParas;
	}
	/**
	 * 添加对话段落
	 * @param item 段落
	 */
	public void addTalkPara(TalkPara item) {
		talkParas.add(item);
	}
	
	/**
	 * 获取提交后的评价
	 */
	@Override
	public String getEvaluation() {
		return evaluation;
	}
	/**
	 * 设置提交后的评价
	 */
	@Override
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	
	/**
	 * json数据格式化
	 * @param json
	 * @return
	 */
	public TalkItem formJson(JSONObject json) {
		super.fromJson(json);
		try {
			// "question" and "talk" are required and throw if absent. That skips the remaining
			// steps and leaves the item partly filled, while "evaluation" is optional.
			question = json.getString("question");
			evaluation = json.optString("evaluation");
			// Paragraphs are appended to the current list, so parsing the same item twice
			// duplicates them.
			JSONArray array = json.getJSONArray("talk");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					addTalkPara(new TalkPara().fromJson((JSONObject)array.get(i)));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public int getKnowledgeNum() {
		// Counts one knowledge point only when an evaluation exists, so null and "" both give 0.
		return TextUtils.isEmpty(evaluation) ? 0: 1;
	}
}
