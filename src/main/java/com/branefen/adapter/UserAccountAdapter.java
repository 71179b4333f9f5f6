/*
 * Feeds a list view with the saved accounts, one row per entry of the list given to the
 * constructor. getView inflates a row layout found by resource name only when no recycled view is
 * offered, and caches its name text and delete button in a ViewHolder kept as the row's tag. It
 * then rebinds both on every call. The delete button gets the one shared listener and, on each
 * bind, its current account as its tag, so the listener reads the account from the clicked view.
 */
package com.branefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.branefen.bean.UserTableBean;
import com.branefen.utils.Utils;

import java.util.ArrayList;

/**
 * The saved accounts, a row each (gamesdk_account_item): the name, and a delete button shown
 * while the row is marked for deletion; the button carries its account as its tag.
 */
public class UserAccountAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, not copied, so rows follow the caller's edits to this list once
	 * notifyDataSetChanged is called.
	 */
	private final ArrayList<UserTableBean> list;
	private final View.OnClickListener deleteListener;

	public static class ViewHolder {
		public TextView txtName;
		public Button btnDelete;
	}

	public UserAccountAdapter(Context context, ArrayList<UserTableBean> list, View.OnClickListener deleteListener) {
		this.context = context;
		this.list = list;
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id points at a different account after the list is
		// reordered or shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Utils.findResID(context, "gamesdk_account_item", "layout"), parent, false);
			holder = new ViewHolder();
			holder.txtName = convertView.findViewById(Utils.findResID(context, "gamesdk_account_item_name", "id"));
			holder.btnDelete = convertView.findViewById(Utils.findResID(context, "gamesdk_account_item_delete", "id"));
			// Set only when the row is inflated; recycled rows keep it, so one listener serves
			// every row.
			holder.btnDelete.setOnClickListener(deleteListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserTableBean bean = list.get(position);
		holder.txtName.setText(bean.getUserName());
		// Rebinding the tag on every call matters: a recycled button would otherwise still point
		// at the account of the row it showed before.
		holder.btnDelete.setTag(bean);
		holder.btnDelete.setVisibility(bean.isDelFlg() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
