/*
 * Static facade that routes dictionary lookups to three servers created once when the class loads:
 * a local dictionary, an OCR patch store and a patch store. getResult collapses spaces in the
 * request word, then picks servers by the request's query token. queryScreenCaptureWord looks up
 * the token under a cursor in a tokenized sentence, then every phrase of growing length that
 * contains it, and hands the list to a ParaphraseView. queryLocalDict gives the patch priority
 * over the local dictionary.
 */
package com.youdao.bigbang.localdict;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.localdict.local.LocalDictHandler;
import com.youdao.bigbang.localdict.local.LocalOcrPatchHandler;
import com.youdao.bigbang.localdict.model.DictRequest;
import com.youdao.bigbang.localdict.model.DictResponse;
import com.youdao.bigbang.localdict.model.YDLocalDictEntity;
import com.youdao.bigbang.localdict.patch.LocalDictPatch;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.view.ParaphraseView;

import java.util.ArrayList;
import java.util.List;

public class QueryServerManager {
	
	private static final LocalQueryServer mLocalQueryServer;
	private static final LocalOcrPatchServer mLocalOcrPatchServer;
	private static final PatchQueryServer mPatchQueryServer;

	public static LocalOcrPatchServer getLocalOcrPatchServer(){
		return mLocalOcrPatchServer;
	}
	
	public static LocalQueryServer getLocalQueryServer(){
		return mLocalQueryServer;
	}
	
	public static PatchQueryServer getPatchQueryServer() {
		return mPatchQueryServer;
	}
	
	static {
		// Any failure while building the servers is rethrown unchecked, so class initialization
		// fails and the class is unusable rather than holding unset servers.
		try {
			Context ct = Env.context();
			mLocalQueryServer = new LocalDictHandler(ct);
			mLocalOcrPatchServer = new LocalOcrPatchHandler(ct);
			mPatchQueryServer = LocalDictPatch.getInstance();
		} catch (Exception e) {
			throw new RuntimeException(
					"QueryServerManager: error's occurred in static initialize!", e);
		}
	}
	
	public static DictResponse getResult(DictRequest req){
		YDLocalDictEntity result = null;
		if(req != null && !TextUtils.isEmpty(req.word)) {
			req.word = deleteRedundantSpace(req.word);
		}
		// Token 1 uses queryLocalDict, 11 only the OCR patch, and 12 the OCR patch falling back to
		// queryLocalDict; any other token produces a response with a null entity.
		switch (req.queryToken) {
		case 1:
			// 进行翻译
			result = queryLocalDict(req.word);
			break;
		case 11:
			result = queryLocalOCRPatch(req.word);
			break;
		case 12:
			result = queryLocalOCRPatch(req.word);
			if (result == null) {
				result = queryLocalDict(req.word);
			}
			break;
		}
		
		return new DictResponse(1, result);

	}
	
	/**
	 * @param context
	 * @param sen 分好词的字符串数组
	 * @param idx 屏幕中光标所指的坐标位置
	 * @param span 对光标左右两边的跨度
	 */
	public static List<DictResponse> queryScreenCaptureWord(Context context,String[] sen, int idx,int span) {
		List<DictResponse> results = new ArrayList<DictResponse>();
		// A missing sentence, an out-of-range index or a non-positive span yields an empty list;
		// spans above 5 are capped at 5.
		if(sen == null || sen.length == 0 || idx >= sen.length || idx < 0 || span <= 0){
			return results;
		}
		if(span>5){
			span = 5;
		}
		Logger.d(context, "word: " + sen[idx]);
		YDLocalDictEntity wordEntity = queryLocalOCRPatch(sen[idx]);
		results.add(new DictResponse(1, sen[idx], wordEntity));
		// When span is 1 or the sentence has fewer tokens than span, only the single-word result
		// is returned.
		if(span<=1 || sen.length<span){
			return results;
		}
		
		int l = idx;
		int r = idx;
		
		// For each phrase length i+1 the window [l,r] starts with the cursor at its left end and
		// slides left one token per step, skipping windows outside the array; e.g. idx 2, span 3,
		// five tokens: i=1 gives [2,3],[1,2], then i=2 gives [2,4],[1,3],[0,2].
		for(int i=1;i<span;i++){
			l = idx;
			r = idx+i;
			for(int j=0;j<= i;j++){
				if(l<0||r>=sen.length){
					l--;
					r--;
					continue;
				}
				// Tokens are concatenated with no separator, so the phrase text is exactly the
				// adjacent tokens joined.
				String w = join(sen,l,r);
				Logger.d(context, "phrase: " + w);
				YDLocalDictEntity phrEntity = queryLocalOCRPatch(w);
				results.add(new DictResponse(1, w, phrEntity));
				l--;
				r--;
			}
		}
		return results;
	}
	
	/**
	 * A default span of 4 yields phrases of up to four tokens.
	 */
	public static List<DictResponse> queryScreenCaptureWord(Context context,String[] sen, int idx) {
		return queryScreenCaptureWord(context,sen, idx,4);
	}
	
	public static void queryScreenCaptureWord(Context context,ParaphraseView paraphraseView,String[] sen, int idx) {
		// Hides the view when there are no tokens, or when all tokens join to an empty string.
		if (sen == null || sen.length == 0
				|| TextUtils.isEmpty(TextUtils.join("", sen))) {
			if (paraphraseView != null) {
				paraphraseView.setVisibility(View.GONE);
			}
			return;
		}
		List<DictResponse> results = queryScreenCaptureWord(context, sen, idx, 4);
		if (results != null) {
			paraphraseView.updateTransContent(results);
		}
	}

	/**
	 * Both bounds are inclusive; callers keep them inside the array.
	 */
	private static String join(String[] sen, int left, int right) {
		StringBuilder sb = new StringBuilder();
		for(int i = left; i <= right; i++){
			sb.append(sen[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Splits on the space character, drops the empty pieces that runs of spaces produce and
	 * rejoins with single spaces, so "  a   b " becomes "a b"; tabs are not touched, and null or
	 * empty input is returned as is.
	 */
	public static String deleteRedundantSpace(String word){
		if(!TextUtils.isEmpty(word)){
			StringBuffer sb = new StringBuffer();
			String[] lists = word.split(" ");
			if(lists != null){
				for(String str:lists){
					if(!str.equalsIgnoreCase("")){
						sb.append(str+" ");
					}
				}
				word = sb.toString().trim();
			}
		}
		return word;
	}
	
	/**
	 * A patch entry always wins over the local dictionary; a patch entry with no translations is
	 * replaced by a bare entity holding only the word, and the local dictionary is not consulted.
	 * Only a missing patch entry falls through to the local dictionary.
	 */
	public static YDLocalDictEntity queryLocalDict(String word) {
		YDLocalDictEntity result = getPatchQueryServer().queryWord(word);
		if (result == null) {
			result = getLocalQueryServer().queryWord(word);
		} else {
			if (result.translations == null || result.translations.size() == 0) {
				YDLocalDictEntity emptyResult = new YDLocalDictEntity();
				emptyResult.word = word;
				emptyResult.translations = null;
				result = emptyResult;
			}
		}
		return result;
	}
	
	public static YDLocalDictEntity queryLocalOCRPatch(String word) {
		YDLocalDictEntity result = getLocalOcrPatchServer().queryWord(word);
		return result;
	}
}
