package com.youdao.bigbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail address suggestions for the account field. The owner fills the list on each edit (the
 * typed name joined with each matching mail suffix) through clear() and add(); the filter keeps
 * that list as it is, so the drop-down shows exactly what the owner built.
 */
public class LoginMailFilterAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater = null;
	private List<String> mMails = new ArrayList<String>();
	private Filter mFilter = null;

	public LoginMailFilterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		mMails.clear();
	}

	public void add(String mail) {
		mMails.add(mail);
	}

	@Override
	public int getCount() {
		return mMails.size();
	}

	@Override
	public String getItem(int position) {
		return mMails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new MailFilter();
		}
		return mFilter;
	}

	/**
	 * Filtering runs on a worker thread, possibly before the owner has rebuilt the list for the
	 * new text, so the count is taken when the results are published on the UI thread, after the
	 * rebuild.
	 */
	private class MailFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			return new FilterResults();
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			results.count = mMails.size();
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
