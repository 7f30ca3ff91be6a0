/*
 * Fills a ListView with one row per MessageList, showing its sender, send time and content.
 * getView inflates message_listview_items only when no view is recycled and keeps its three
 * TextViews in a ViewHolder tag, so a reused row only has its texts reset.
 */
package com.zaltavex.v2.android.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavex.v2.android.R;
import com.zaltavex.v2.android.entity.MessageList;

/**
 * 消息列表适配器: 发送人、发送时间、内容
 */
public class MessageListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MessageList> list;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MessageListViewAdapter(Context context, List<MessageList> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setList(List<MessageList> list) {
		// Only swaps the backing list, and shown rows change after notifyDataSetChanged.
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_listview_items, parent, false);
			holder = new ViewHolder();
			holder.sender = (TextView) convertView.findViewById(R.id.sender);
			holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageList message = list.get(position);
		String sender = message.getSender();
		// A null sender or the literal text "null" is shown as blank.
		holder.sender.setText(sender == null || "null".equals(sender) ? "" : sender);
		String time = message.getSendTime();
		// The send time must be epoch milliseconds as decimal text, formatted in the device time
		// zone. Blank or "null" shows nothing, and other non-numeric text makes Long.parseLong
		// throw.
		if (time != null && !"".equals(time) && !"null".equals(time)) {
			holder.sendtime.setText(dateFormat.format(new Date(Long.parseLong(time))));
		} else {
			holder.sendtime.setText("");
		}
		holder.content.setText(message.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView sender;
		TextView sendtime;
		TextView content;
	}
}
