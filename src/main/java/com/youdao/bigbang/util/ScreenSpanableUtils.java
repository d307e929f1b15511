package com.youdao.bigbang.util;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Shows text in a TextView with every word tappable (screen word lookup). A tap posts a message
 * to the handler whose Bundle holds "span_index" (the word's index among the pieces
 * StringUtils.splitKeepDelimiters gives for "span_text"), "span_text" and "span_position" (where
 * span_text starts in the whole text). One range can be highlighted with a background and a text
 * colour; colours are used as given (-1 is white).
 */
public class ScreenSpanableUtils {

	private static final String WORD_DELIMITER = "[^a-z|^A-Z|^']";

	/** A word of setTextSpan, appendTextSpan or setTextWithTipSpan was tapped. */
	public static final int MSG_TEXT_WORD = 19;
	/** A tip (text between a pair of '@') of setTextWithTipSpan was tapped. */
	public static final int MSG_TIP_CLICK = 20;
	// setTipSpan posts MSG_TIP_CLICK + kind: 21 for kind 1, 23 for kind 3.

	/**
	 * Total length of the pieces before index.
	 */
	public static int getInnerLength(String[] pieces, int index) {
		int length = 0;
		for (int i = 0; i < index && i < pieces.length; i++) {
			length += pieces[i].length();
		}
		return length;
	}

	/**
	 * Replaces each white-space character (line breaks, tabs) with separator, so that words
	 * joined for a phrase lookup are spaced alike; with a one-character separator the pieces keep
	 * their indices.
	 */
	public static String formatSplit(String text, String separator) {
		return text.replaceAll("\\s", separator);
	}

	/**
	 * Sets the text, every word posting MSG_TEXT_WORD with span_text = text.
	 */
	public static void setTextSpan(Handler handler, TextView view, String text, int selectStart,
			int selectEnd, int selectBg, int selectFg) {
		prepare(view);
		view.setText(wordSpans(handler, text, MSG_TEXT_WORD, selectStart, selectEnd, selectBg, selectFg));
	}

	/**
	 * Like setTextSpan, but appends to what the view shows.
	 */
	public static void appendTextSpan(Handler handler, TextView view, String text, int selectStart,
			int selectEnd, int selectBg, int selectFg) {
		prepare(view);
		view.append(wordSpans(handler, text, MSG_TEXT_WORD, selectStart, selectEnd, selectBg, selectFg));
	}

	/**
	 * Sets the text line by line: a word posts MSG_TIP_CLICK + kind with span_text = its line and
	 * span_position = the line's start.
	 */
	public static void setTipSpan(Handler handler, TextView view, String text, int selectStart,
			int selectEnd, int selectBg, int selectFg, int kind) {
		prepare(view);
		SpannableString ss = new SpannableString(text);
		int lineStart = 0;
		for (String line : text.split("\n", -1)) {
			addWordSpans(ss, handler, MSG_TIP_CLICK + kind, line, lineStart);
			lineStart += line.length() + 1;
		}
		highlight(ss, selectStart, selectEnd, selectBg, selectFg);
		view.setText(ss);
	}

	/**
	 * Shows a question whose tips are marked by pairs of '@' ("I @like@ it"); the '@' are not
	 * shown. Positions (selectStart, selectEnd, span_index) count in the text with its '@'. Words
	 * are in normalColor, words named in errors in redColor; a tip gets tipColor as background
	 * when showTips, and a tap on it posts MSG_TIP_CLICK. Other words post MSG_TEXT_WORD with
	 * span_text = text.
	 */
	public static void setTextWithTipSpan(Handler handler, TextView view, String text,
			int selectStart, int selectEnd, int selectBg, int selectFg, int normalColor,
			int redColor, int tipColor, JSONArray errors, boolean showTips) {
		prepare(view);
		String[] pieces = StringUtils.splitKeepDelimiters(text, WORD_DELIMITER);
		StringBuilder shown = new StringBuilder();
		int[] shownAt = new int[text.length() + 1];
		int raw = 0;
		for (String piece : pieces) {
			for (int k = 0; k < piece.length(); k++) {
				shownAt[raw++] = shown.length();
				if (piece.charAt(k) != '@') {
					shown.append(piece.charAt(k));
				}
			}
		}
		shownAt[raw] = shown.length();

		SpannableString ss = new SpannableString(shown.toString());
		ss.setSpan(new ForegroundColorSpan(normalColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		boolean inTip = false;
		int pos = 0;
		for (int i = 0; i < pieces.length; i++) {
			String piece = pieces[i];
			int start = shownAt[pos];
			pos += piece.length();
			int end = shownAt[pos];
			if ("@".equals(piece)) {
				inTip = !inTip;
				continue;
			}
			if (!isWord(piece)) {
				continue;
			}
			if (inTip) {
				ss.setSpan(new WordSpan(handler, MSG_TIP_CLICK, i, text, 0), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (showTips) {
					ss.setSpan(new BackgroundColorSpan(tipColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				ss.setSpan(new WordSpan(handler, MSG_TEXT_WORD, i, text, 0), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (isError(errors, piece)) {
				ss.setSpan(new ForegroundColorSpan(redColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (selectStart >= 0 && selectEnd >= selectStart && selectEnd <= text.length()) {
			highlight(ss, shownAt[selectStart], shownAt[selectEnd], selectBg, selectFg);
		}
		view.setText(ss);
	}

	private static SpannableString wordSpans(Handler handler, String text, int what, int selectStart,
			int selectEnd, int selectBg, int selectFg) {
		SpannableString ss = new SpannableString(text);
		addWordSpans(ss, handler, what, text, 0);
		highlight(ss, selectStart, selectEnd, selectBg, selectFg);
		return ss;
	}

	/**
	 * Makes each word of part (found at offset in ss) tappable.
	 */
	private static void addWordSpans(SpannableString ss, Handler handler, int what, String part, int offset) {
		String[] pieces = StringUtils.splitKeepDelimiters(part, WORD_DELIMITER);
		int pos = offset;
		for (int i = 0; i < pieces.length; i++) {
			if (isWord(pieces[i])) {
				ss.setSpan(new WordSpan(handler, what, i, part, offset), pos, pos + pieces[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			pos += pieces[i].length();
		}
	}

	private static void highlight(SpannableString ss, int start, int end, int bg, int fg) {
		if (start < 0 || end <= start || end > ss.length()) {
			return;
		}
		ss.setSpan(new BackgroundColorSpan(bg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(fg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static boolean isWord(String piece) {
		return !piece.matches(WORD_DELIMITER);
	}

	private static boolean isError(JSONArray errors, String word) {
		if (errors == null) {
			return false;
		}
		for (int i = 0; i < errors.length(); i++) {
			if (word.equalsIgnoreCase(errors.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static void prepare(TextView view) {
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setHighlightColor(Color.TRANSPARENT);
	}

	private static class WordSpan extends ClickableSpan {
		private final Handler mHandler;
		private final int mWhat;
		private final int mIndex;
		private final String mText;
		private final int mPosition;

		WordSpan(Handler handler, int what, int index, String text, int position) {
			mHandler = handler;
			mWhat = what;
			mIndex = index;
			mText = text;
			mPosition = position;
		}

		@Override
		public void onClick(View widget) {
			if (mHandler == null) {
				return;
			}
			Message msg = mHandler.obtainMessage(mWhat);
			Bundle data = new Bundle();
			data.putInt("span_index", mIndex);
			data.putString("span_text", mText);
			data.putInt("span_position", mPosition);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}

		/**
		 * Words keep the text's own colour and get no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}
}
