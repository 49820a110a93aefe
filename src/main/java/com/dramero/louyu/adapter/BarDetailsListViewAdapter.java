package com.dramero.louyu.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * Comments on a bar post, in the rows of CommentsListViewAdapter. Each row map holds "title" (the
 * author's nickname), "to_username" ("" for a top-level comment), "content", "time" and "imageurl".
 */
public class BarDetailsListViewAdapter extends CommentsListViewAdapter {

	public BarDetailsListViewAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(Map<String, Object> map) {
		String toUser = String.valueOf(map.get("to_username"));
		// A reply shows as "A 回复 B", a top-level comment as the author alone.
		return map.get("title") + (TextUtils.isEmpty(toUser) ? "" : " 回复 " + toUser);
	}

	@Override
	protected String getContent(Map<String, Object> map) {
		return String.valueOf(map.get("content"));
	}
}
