/*
 * Backs a list view with a list that callers may read or replace directly; getView hands each row,
 * with its recycled view, to the subclass's initView, which owns inflating and view reuse.
 */
package com.dranefen.kaidianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a public ArrayList; subclasses build each row in initView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	public ArrayList<T> list;
	protected LayoutInflater layoutInflater;

	public MyBaseAdapter(Context ctx, ArrayList<T> list) {
		this.list = list;
		layoutInflater = LayoutInflater.from(ctx);
	}

	public void addList(List<T> more) {
		// This only appends and does not call notifyDataSetChanged, so callers must notify the
		// adapter themselves afterwards.
		list.addAll(more);
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView);
	}

	public abstract View initView(int position, View convertView);
}
