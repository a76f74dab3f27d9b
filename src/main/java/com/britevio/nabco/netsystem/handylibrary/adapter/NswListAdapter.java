/*
 * Binds each FileListEntry to one list row, showing its display name, version, note, place text
 * and a URL, and styling the row by the entry's placement, visibility and update flags. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, so the view lookups run only
 * when a row is first inflated. The URL shown depends on the state read from LibraryPrefs on every
 * bind.
 */
package com.britevio.nabco.netsystem.handylibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevio.nabco.netsystem.handylibrary.R;
import com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntry;
import com.britevio.nabco.netsystem.handylibrary.logging.Logger;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import java.util.ArrayList;

/**
 * アップデートリストアダプター
 *
 */
public class NswListAdapter extends ArrayAdapter<FileListEntry> {

	private Context context;
	/**
	 * The same list is handed to the superclass, so the positions getView receives index straight
	 * into it.
	 */
	private ArrayList<FileListEntry> items;

	/**
	 * コンストラクタ
	 *	@param context　context
	 *	@param items　items
	 */
	public NswListAdapter(Context context, ArrayList<FileListEntry> items) {
		super(context, R.layout.row_item_nswlist, items);
		Logger.traceCurrentMethod();
		this.context = context;
		this.items = items;
	}

	/**
	 *	getView() 表示する項目を設定
	 *	@param position　position
	 *	@param convertView　convertView
	 *	@param parent　parent
	 *	@return convertView
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.traceCurrentMethod();
		ViewHolder holder;
		// A null convertView means no recycled row exists; the holder is built once here and
		// stored as the tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.row_item_nswlist, null);
			holder.base = convertView.findViewById(R.id.ll_item_nswlist_base);
			holder.device = convertView.findViewById(R.id.tv_item_nswlist_device);
			holder.version = convertView.findViewById(R.id.tv_item_nswlist_version);
			holder.date = convertView.findViewById(R.id.tv_item_nswlist_date);
			holder.place = convertView.findViewById(R.id.tv_item_nswlist_place);
			holder.explain = convertView.findViewById(R.id.tv_item_nswlist_explain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileListEntry entry = this.items.get(position);
		// Read on each bind rather than cached, so a changed state changes which URL getUrl
		// returns at the next redraw.
		int state = LibraryPrefs.getInstance().getState();

		holder.device.setText(entry.getDisplayName());
		holder.version.setText(entry.getVersionText());
		holder.date.setText(context.getString(
                                        R.string.launch_txt_updateDate,
                                        entry.getNote()));
        holder.place.setText(context.getString(
                                        R.string.launch_txt_updateFilePlace,
                                        entry.getPlaceText(context)));

		String urlSequence = entry.getUrl(state);
		SpannableString explainSpannable = new SpannableString(urlSequence);
		// LeadingMarginSpan.Standard with a first-line margin of 0 indents every wrapped line
		// after the first by the text_size_s_medium dimension; the span covers the whole string.
		explainSpannable.setSpan(
				new LeadingMarginSpan.Standard(0, (int)context.getResources().getDimension(R.dimen.text_size_s_medium)),
				0,
				urlSequence.length(),
				0);
		holder.explain.setText(explainSpannable);

		// Rows are recycled, so color and background are set in every branch; otherwise a reused
		// row would keep the previous entry's styling.
		int fontColor;

		// 配置済みならグレー、そうでなければ赤で表示する
		if (entry.isPlaced()) {
			fontColor = Color.argb(255, 0x44, 0x44, 0x44);
		} else {
			fontColor = Color.argb(255, 0xff, 0x00, 0x00);
		}
		// Only these three fields are recolored; date and explain keep their layout colors.
		holder.device.setTextColor(fontColor);
		holder.version.setTextColor(fontColor);
		holder.place.setTextColor(fontColor);

        //	開発appの場合は別途スタイリングする
		if (!entry.isVisible()) {
            holder.base.setBackgroundResource(R.drawable.selector_list_develop);
        } else if (entry.isUpdateAvailable()) {
            holder.base.setBackgroundResource(R.drawable.selector_list_oldnsw);
        } else {
            holder.base.setBackgroundResource(R.drawable.selector_list);
        }
		return convertView;
	}

	/**
	 *	ViewHolder
	 *
	 */
	private static class ViewHolder {
		LinearLayout base;
		TextView device;
		TextView version;
		TextView date;
		TextView place;
		TextView explain;
	}
}
