/*
 * Shows a grid where the first cell is a text editor and each later cell is a tag string. A tag
 * cell is drawn as selected when the caller's selected list contains it. The adapter keeps
 * references to the caller's lists and never modifies them. Typing, selecting and removing are
 * reported to the OnTagSelectedListener, which must be set before the user types or taps. The
 * adapter redraws itself after a remove or an accepted select.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.seltaro.yundongker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程创建-标签格子：第一格是输入自定义标签的 EditText，其后每格一个标签，已选的显示为选中。
 * 点标签时交给 OnTagSelectedListener 决定选中或取消；列表由使用者持有并修改，这里只负责显示。
 */
public class CourseMakeTagsAdapter extends BaseAdapter {

	private static final int TYPE_EDITOR = 0;
	private static final int TYPE_TAG = 1;

	private Context context;
	private ArrayList<String> allTags;
	private List<String> selectedTags;
	private OnTagSelectedListener listener;
	/**
	 * Held so the two-argument notifyDataSetChanged can clear the input. It is assigned only when
	 * the editor cell is first inflated.
	 */
	private EditText et_tagEditor;

	public CourseMakeTagsAdapter(Context context, ArrayList<String> allTags, List<String> selectedTags) {
		this.context = context;
		this.allTags = allTags;
		this.selectedTags = selectedTags;
	}

	public void setOnTagSelectedListener(OnTagSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 更新标签数据；输入框里刚加入的标签随之清空。
	 */
	public void notifyDataSetChanged(ArrayList<String> allTags, List<String> selectedTags) {
		this.allTags = allTags;
		this.selectedTags = selectedTags;
		if (et_tagEditor != null) {
			// Clearing the text fires afterTextChanged, so the listener receives onTagUserEdit
			// with an empty string.
			et_tagEditor.setText("");
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One cell more than the tags: the editor at position 0.
		return (allTags == null ? 0 : allTags.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the editor and has no item. Position 3, for example, returns allTags index
		// 2.
		return position == 0 ? null : allTags.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types stop the list from handing an editor view to a tag cell or the other way
		// round, and the casts below rely on that.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_EDITOR : TYPE_TAG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_coursemake_tag_edit, null);
				// The root of the inflated layout is itself the EditText.
				et_tagEditor = (EditText) convertView;
				et_tagEditor.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Fires on every text change, including the clearing done by
						// notifyDataSetChanged. For example, "  yoga " arrives as "yoga".
						listener.onTagUserEdit(s.toString().trim());
					}
				});
			}
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_coursemake_tag_item, null);
		}
		TextView tv_tag = (TextView) convertView;
		// Subtracting one skips the editor cell, so position 1 shows the first tag.
		final String tag = allTags.get(position - 1);
		tv_tag.setText(tag);
		// contains compares with equals, so selection is matched by tag text, and duplicate tags
		// are all drawn as selected.
		tv_tag.setSelected(selectedTags.contains(tag));
		// The click handler is rebound on every bind, because a recycled cell still holds the
		// handler for the tag it showed before.
		tv_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Membership is read at click time, so any change the caller made to selectedTags
				// after binding decides between remove and select.
				if (selectedTags.contains(tag)) {
					listener.onTagRemove(tag);
					notifyDataSetChanged();
				} else if (listener.onTagSelected(tag)) {
					// false means the listener refused the tag (e.g. the limit is reached).
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * 标签的输入、选中与取消
	 */
	public interface OnTagSelectedListener {
		/** 输入框内容变化，userTag 为去掉首尾空格的内容 */
		void onTagUserEdit(String userTag);

		/** 点选一个标签，返回是否接受 */
		boolean onTagSelected(String tag);

		/** 取消一个已选标签 */
		void onTagRemove(String tag);
	}
}
