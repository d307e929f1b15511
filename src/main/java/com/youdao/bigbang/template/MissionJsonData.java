/*
 * Holds one parsed mission: its ids, its type, its entry count, its question items and its
 * info-flow entries. The parser fills it through the setters and add methods. Screens then read
 * item types by index, sum knowledge points, or render all items into one HTML page. That page is
 * built from three asset templates, which are read again on every getHtml call.
 */
package com.youdao.bigbang.template;

import com.youdao.bigbang.data.InfoFlowData;
import com.youdao.bigbang.env.Env;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个任务的题目数据，由MissionJsonDataParser解析任务json得到。
 * Question items go to the item list in file order; EXPT entries go to the data list. count is
 * the number of entries in the file, both kinds included.
 */
public class MissionJsonData {
	private String id;
	private String sid;
	/**
	 * 任务类型，如"pronunciation"
	 */
	private String type;
	/**
	 * count is set by the parser and also counts EXPT entries, so it can exceed items.size(); do
	 * not use it to index items.
	 */
	private int count;
	private List<Item> items = new ArrayList<Item>();
	private List<InfoFlowData> datas = new ArrayList<InfoFlowData>();

	public void setId(String id) {
		this.id = id;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addData(InfoFlowData data) {
		datas.add(data);
	}

	/**
	 * 第index道题的题型
	 */
	public String getItemType(int index) {
		// index runs over items only, so an index that is in range for count but not for items
		// throws IndexOutOfBoundsException.
		return items.get(index).getType();
	}

	/**
	 * 全部题目的知识点数之和
	 */
	public int getTotalKnowledgeNum() {
		// Each subclass decides its own number; for example, MakeSenItem gives 1 only when it has
		// an evaluation. An empty item list gives 0.
		int num = 0;
		for (Item item : items) {
			num += item.getKnowledgeNum();
		}
		return num;
	}

	/**
	 * The mission as one page for the web template screen: assets template/head.txt, then one
	 * template/content.txt block per item holding its question, then template/tail.txt.
	 */
	public String getHtml() {
		String content = readTemplate("content.txt");
		// The question goes just before the block's last closing tag: in "<div></div>" the split
		// is at 5, which gives "<div>" + question + "</div>". When there is no "</", the question
		// follows the block instead.
		int split = content.lastIndexOf("</");
		StringBuilder sb = new StringBuilder(readTemplate("head.txt"));
		for (Item item : items) {
			String question = getItemHtml(item);
			if (split >= 0) {
				sb.append(content.substring(0, split)).append(question).append(content.substring(split));
			} else {
				sb.append(content).append(question);
			}
		}
		sb.append(readTemplate("tail.txt"));
		return sb.toString();
	}

	private static String getItemHtml(Item item) {
		// RepeatItem is checked first because it supplies its own question and tips HTML, without
		// the <p> wrapper.
		if (item instanceof RepeatItem) {
			return ((RepeatItem) item).getHtmlQuestion() + ((RepeatItem) item).getHtmlTips();
		}
		// An unlisted item type or a null question yields "", but getHtml still emits that item's
		// content block.
		String question = null;
		if (item instanceof ChoiceItem) {
			question = ((ChoiceItem) item).getQuestion();
		} else if (item instanceof MakeSenItem) {
			question = ((MakeSenItem) item).getQuestion();
		} else if (item instanceof TalkItem) {
			question = ((TalkItem) item).getQuestion();
		} else if (item instanceof FollowWordItem) {
			question = ((FollowWordItem) item).getQuestion();
		} else if (item instanceof AudioChoiceItem) {
			question = ((AudioChoiceItem) item).getQuestion();
		} else if (item instanceof EssayQuestionItem) {
			question = ((EssayQuestionItem) item).getQuestion();
		}
		return question == null ? "" : "<p>" + question + "</p>";
	}

	/**
	 * A missing template reads as "".
	 */
	private static String readTemplate(String name) {
		try {
			InputStream is = Env.context().getAssets().open("template/" + name);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The loop copies 4096-byte chunks until read returns -1, and the bytes are decoded as
			// UTF-8 only at the end. This keeps a multibyte character that is split across two
			// chunks intact.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			return os.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
