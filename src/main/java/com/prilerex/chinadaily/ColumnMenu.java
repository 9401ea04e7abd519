/*
 * Drives a column navigation menu built inside a LinearLayout: a fixed four-row top list, three
 * save buttons, a category button and a bottom list of the remaining columns, all reporting taps
 * through one OnItemClickListener as a menu ID plus an index. Row contents come from the
 * ServerEngine column lists: the first three columns fill the top list and each column from index
 * 3 on goes to the bottom list. The category button toggles an edit mode in which the bottom list
 * shows all columns with checkboxes, and leaving it writes hidden flags back to the engine and
 * logs added and removed columns. updateMenuView must run before startColumnEditing,
 * endColumnEditing or updateColumns, since those use the views and adapter it sets up.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.YouMengUtil;

import java.util.ArrayList;

public class ColumnMenu {
	/**
	 * Menu IDs passed to OnItemClickListener; the index that comes with each means something
	 * different, as noted where each is sent.
	 */
	public static final int COLUMN_MENU_TOP=1;
	public static final int COLUMN_MENU_SAVE=2;
	public static final int COLUMN_MENU_BOTTOM=3;

	private Context mContext;
	private ServerEngine mEngine;
	private LinearLayout mMenuLayout;

	private ListView mTopList;
	private ListView mBottomList;
	private Button mBtnCategory;

	private BottomListAdapter mBottomAdapter;

	private OnItemClickListener mOnItemClickListener;

	/**
	 * Mirrors the bottom adapter's editing flag so that startColumnEditing and endColumnEditing
	 * each act once per toggle and repeated calls are ignored.
	 */
	private boolean mIsEditing;

	public interface OnItemClickListener {
		public void onItemClick(int menuID,int menuIndex);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public LinearLayout getMenuView() {
		return mMenuLayout;
	}

	public ColumnMenu(Context context, ServerEngine engine, LinearLayout view) {
		mContext = context;
		mEngine = engine;
		mMenuLayout = view;

		mIsEditing = false;
	}

	/**
	 * Matches the whole title case-insensitively, so "TOP NEWS" gets the top icon, while any title
	 * not listed, even one with extra spaces, falls back to the moren drawable; a null title
	 * throws here.
	 */
	private int getColumnIcon(String title) {
		return title.equalsIgnoreCase("Top News") ? R.drawable.top :
			title.equalsIgnoreCase("Special") ? R.drawable.special :
				title.equalsIgnoreCase("Photo") ? R.drawable.photo :
					title.equalsIgnoreCase("Video") ? R.drawable.video :
						title.equalsIgnoreCase("China") ? R.drawable.china :
							title.equalsIgnoreCase("World") ? R.drawable.world :
								title.equalsIgnoreCase("Business") ? R.drawable.business :
									title.equalsIgnoreCase("Sports") ? R.drawable.sports :
										title.equalsIgnoreCase("Culture & Life") ? R.drawable.culture :
											title.equalsIgnoreCase("Opinion") ? R.drawable.opinion :
												R.drawable.moren;
	}

	public void updateMenuView() {
		LayoutInflater flater = LayoutInflater.from(mContext);
		// A layout given to the constructor is reused; one is inflated only when none was given,
		// and getMenuView then returns the inflated one.
		if(mMenuLayout == null) {
			mMenuLayout = (LinearLayout) flater.inflate(R.layout.column_menu, null, false);
		}
		mTopList = (ListView) mMenuLayout.findViewById(R.id.list_top);
		mTopList.setAdapter(new TopListAdapter(flater));
		// Called again after each change in a list's row count (edit toggle, updateColumns), so
		// the list's sizing keeps up with its adapter.
		DailyUtil.setListViewHeightBasedOnChildren(mTopList);
		mTopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemClickListener != null) {
					// Reports the raw row position 0..3, not a column index: position 1 is the
					// Special entry, and positions 0, 2 and 3 show engine columns 0, 1 and 2.
					mOnItemClickListener.onItemClick(COLUMN_MENU_TOP, position);
				}
			}

		});

		Button btnArticle = (Button) mMenuLayout.findViewById(R.id.btn_article);
		btnArticle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOnItemClickListener != null) {
					// The three save buttons share COLUMN_MENU_SAVE and differ only in the index:
					// 0 for article, 1 for photo, 2 for video.
					mOnItemClickListener.onItemClick(COLUMN_MENU_SAVE, 0);
				}
			}

		});
		Button btnPhoto = (Button) mMenuLayout.findViewById(R.id.btn_photo);
		btnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(COLUMN_MENU_SAVE, 1);
				}
			}

		});
		Button btnVideo = (Button) mMenuLayout.findViewById(R.id.btn_video);
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(COLUMN_MENU_SAVE, 2);
				}
			}

		});

		mBtnCategory = (Button) mMenuLayout.findViewById(R.id.btn_category);
		mBtnCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One button both starts and ends editing, choosing the action from the current
				// state.
				if (!mIsEditing) {
					startColumnEditing();
				} else {
					endColumnEditing();
				}
			}

		});

		mBottomList = (ListView) mMenuLayout.findViewById(R.id.list_bottom);
		mBottomAdapter = new BottomListAdapter(flater);
		mBottomList.setAdapter(mBottomAdapter);
		DailyUtil.setListViewHeightBasedOnChildren(mBottomList);
		mBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemClickListener != null) {
					// Unlike the top list, the bottom list reports the column ID from getItemId
					// rather than the row position, so the value does not shift when rows are
					// hidden.
					mOnItemClickListener.onItemClick(COLUMN_MENU_BOTTOM, (int)mBottomAdapter.getItemId(position));
				}
			}

		});
	}

	/**
	 * Always four rows whose content is fixed by position; the engine must hold at least three
	 * columns or columns.get throws.
	 */
	private class TopListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public TopListAdapter(LayoutInflater inflater) {
			super();

			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.column_menu_item, parent, false);
			}

			// Applied on every bind, recycled views included, because a recycled view can land at
			// a position that needs a different background.
			DailyUtil.setupRoundListBackground(position, view, getCount());

			NewsViewHolder holder = (NewsViewHolder) view.getTag();
			if (holder == null) {
				holder = new NewsViewHolder();

				holder.menuIcon = (ImageView)view.findViewById(R.id.menu_icon);
				holder.menuTitle = (TextView)view.findViewById(R.id.menu_title);
				holder.menuIndicator = (ImageView)view.findViewById(R.id.menu_indicator);

				view.setTag(holder);
			}

			ArrayList<Integer> columns = mEngine.getColumns();
			ColumnSummary column = null;
			switch (position) {
			case 0:
				column = mEngine.getColumnById(columns.get(0));
				break;

			case 1:
				// Special has no engine column: icon and title are set directly, and column stays
				// null so the block below leaves them alone.
				holder.menuIcon.setImageResource(getColumnIcon("Special"));
				holder.menuTitle.setText("Special");
				break;

			case 2:
				column = mEngine.getColumnById(columns.get(1));
				break;

			case 3:
				column = mEngine.getColumnById(columns.get(2));
				break;
			}
			if (column != null) {
				holder.menuIcon.setImageResource(getColumnIcon(column.title));
				// The icon is chosen from the column title, but the text shown is the column
				// description.
				holder.menuTitle.setText(column.description);
			}
			holder.menuIndicator.setImageResource(R.drawable.ic_arrow);

			return view;
		}

		private class NewsViewHolder {
			public ImageView menuIcon;
			public TextView menuTitle;
			public ImageView menuIndicator;
		}

	}

	/**
	 * Lists the columns after the first three. Outside editing it reads the shown columns and rows
	 * are clickable; while editing it reads all columns, rows are disabled and each checkbox
	 * records in hiddenList whether its column should be hidden.
	 */
	private class BottomListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean isEditing;

		/**
		 * One flag per row in the current mode, true meaning hide; setIsEditing reallocates it all
		 * false and sizes it from getCount after isEditing is set, so while editing it has a slot
		 * for every bottom row of the full column list.
		 */
		private boolean[] hiddenList;

		public void setIsEditing(boolean editing) {
			isEditing = editing;

			hiddenList = new boolean[getCount()];

			this.notifyDataSetChanged();
		}

		public boolean isItemHidden(int position) {
			return hiddenList[position];
		}

		public BottomListAdapter(LayoutInflater inflater) {
			super();
			isEditing = false;
			this.inflater = inflater;
		}

		// the first three columns are listed in the top list
		@Override
		public int getCount() {
			// Example: 10 columns with 2 hidden gives 5 rows normally and 7 while editing.
			return isEditing ? mEngine.getColumns().size() - 3 : mEngine.getShowColumns().size() - 3;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isEditing;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			ArrayList<Integer> columns = isEditing ? mEngine.getColumns() : mEngine.getShowColumns();
			// Offset by 3 to skip the columns in the top list, so row 0 is the fourth column of
			// the active list.
			return columns.get(position+3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.column_menu_edit, parent, false);
			}

			DailyUtil.setupRoundListBackground(position, view, getCount());

			NewsViewHolder holder = (NewsViewHolder) view.getTag();
			if (holder == null) {
				holder = new NewsViewHolder();

				holder.menuIcon = (ImageView)view.findViewById(R.id.menu_icon);
				holder.menuTitle = (TextView)view.findViewById(R.id.menu_title);
				holder.menuIndicator = (CheckBox)view.findViewById(R.id.menu_indicator);
				holder.menuIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// The row comes from the checkbox's tag rather than a captured variable
						// because this listener is created once per view and the view is recycled
						// across rows.
						int position = (Integer) buttonView.getTag();
						hiddenList[position] = !isChecked;
					}

				});

				view.setTag(holder);
			}

			int columnId = (int) getItemId(position);
			ColumnSummary column = mEngine.getColumnById(columnId);

			holder.menuIcon.setImageResource(getColumnIcon(column.title));
			holder.menuTitle.setText(column.title);
			holder.menuIndicator.setEnabled(isEditing);
			// The tag must be set before setChecked below, since setChecked fires the listener,
			// which reads this tag to pick the hiddenList slot it writes.
			holder.menuIndicator.setTag(position);
			if (isEditing) {
				// The box is checked for shown columns, and hiddenList gets the engine's hidden
				// state.
				boolean shown = !mEngine.isColumnHidden(columnId);
				holder.menuIndicator.setChecked(shown);
				hiddenList[position] = !shown;
			}

			return view;
		}

		private class NewsViewHolder {
			public ImageView menuIcon;
			public TextView menuTitle;
			public CheckBox menuIndicator;
		}

	}

	public void startColumnEditing() {
		if (!mIsEditing) {
			mBtnCategory.setText(R.string.menu_title_category_done);

			// Switching the adapter changes its row count, so the list is re-measured afterwards.
			mBottomAdapter.setIsEditing(true);
			DailyUtil.setListViewHeightBasedOnChildren(mBottomList);

			mIsEditing = true;
		}
	}

	public void endColumnEditing() {
		if (mIsEditing) {
			// Read before the hidden flags are reset, to hold the pre-edit shown set for the
			// comparison at the end.
			ArrayList<Integer> oldcolumns = mEngine.getShowColumns();
			mEngine.resetColumnsHidden();
			int count = mBottomAdapter.getCount();
			int newcount = count;
			int i=0;
			// Hidden state is rebuilt from scratch: after the reset, only bottom rows flagged in
			// hiddenList are hidden again. This must run while the adapter is still in editing
			// mode, so getItemId indexes the full column list and hiddenList lines up with the
			// rows.
			for ( ; i< mBottomAdapter.getCount(); i++) {
				if (mBottomAdapter.isItemHidden(i)) {
					mEngine.setColumnHidden((int) mBottomAdapter.getItemId(i), true);
					newcount--;
				}
			}

			mBtnCategory.setText(R.string.menu_title_category_edit);

			// Done after the loop because leaving edit mode reallocates hiddenList and switches
			// the adapter back to the shown columns.
			mBottomAdapter.setIsEditing(false);
			DailyUtil.setListViewHeightBasedOnChildren(mBottomList);

			mIsEditing = false;

			ArrayList<Integer> newcolumns = mEngine.getShowColumns();
			// Columns shown before but not after are logged with code 3, and the next loop logs
			// newly shown ones with code 2; for example old {1,2,3,4,5} and new {1,2,3,5,6} logs
			// column 4 with code 3 and column 6 with code 2.
			for (i=0; i<oldcolumns.size(); i++) {
				int id = oldcolumns.get(i);
				if(!newcolumns.contains(id)) {
					ColumnSummary column = mEngine.getColumnById(id);
					YouMengUtil.youMengColumnStatistics(mContext,3,column.title);
				}
			}
			for (i=0; i<newcolumns.size();i++) {
				int id = newcolumns.get(i);
				if (!oldcolumns.contains(id)){
					ColumnSummary column = mEngine.getColumnById(id);
					YouMengUtil.youMengColumnStatistics(mContext,2,column.title);
				}
			}
		}
	}

	/**
	 * Makes the bottom rows re-read the engine after its column data changes, then re-measures the
	 * list.
	 */
	public void updateColumns() {
		mBottomAdapter.notifyDataSetChanged();
		DailyUtil.setListViewHeightBasedOnChildren(mBottomList);
	}
}
