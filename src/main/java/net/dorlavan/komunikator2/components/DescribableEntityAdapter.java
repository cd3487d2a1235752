/*
 * Adapts a fixed list of described entities to a ListView, showing each one's name in the
 * platform's single-line list row.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DescribableEntityAdapter extends BaseAdapter {
	private final List<DescribableEntity> m_items;
	/**
	 * Taken once at construction, so later additions to or removals from the list do not change
	 * getCount.
	 */
	private final int m_count;
	private final LayoutInflater m_layoutInflater;

	public DescribableEntityAdapter(Context context, List<? extends DescribableEntity> items) {
		m_items = (List<DescribableEntity>) items;
		m_count = m_items.size();
		m_layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return m_count;
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The Long id is unboxed here, so every item needs a non-null id.
		return m_items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused: a new row is inflated only when no recycled view is passed in, and its
		// TextView is cached in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(android.R.layout.simple_list_item_1, null, false);
			ViewHolder holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		DescribableEntity entity = m_items.get(position);
		holder.tv.setText(entity.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView tv;
	}
}
