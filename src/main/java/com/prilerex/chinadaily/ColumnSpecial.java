/*
 * Lists the engine's special columns, each row showing an icon and that column's title, and
 * reports a tap as the chosen column id. The adapter calls mEngine.getSpecials() on every count,
 * bind and click, so a redraw through updateColumnContent reflects the engine's current list. An
 * icon with no path yet is tagged with its URL key and filled in later by updateColumnThumbnails.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;

/**
 * Layout: column_special.xml
 *
 *
 */
public class ColumnSpecial extends ColumnBase {

    private ListView mSpecialList;

    public ColumnSpecial(Context context, ServerEngine engine, int columnId) {
        // Always built as a column that is not saved.
        super(context, engine, false, columnId);

        LayoutInflater flater = LayoutInflater.from(context);
        // Unlike the other column types, this one always uses the same layout and builds its
        // content at once.
        mColumnView = flater.inflate(R.layout.column_special, null);
        createColumnContent();

    }

    @Override
    public void createColumnContent() {
        super.createColumnContent();
        mSpecialList = (ListView) mColumnView.findViewById(R.id.list_special);
        LayoutInflater flater = LayoutInflater.from(mContext);

        mSpecialList.setAdapter(new SpecialListAdapter(flater));
        mSpecialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the id from the engine's current list at tap time and reports it with a
                // null article.
                int columnId = mEngine.getSpecials().get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mSelf, false, null, columnId);
                }
            }
        });
    }

    @Override
    public void clearColumnContent() {
        // Both the adapter clear and the base-class clear run only when getHasCreated is true.
        if (getHasCreated()) {
            ((RecycleBaseAdapter)mSpecialList.getAdapter()).clear();
            super.clearColumnContent();
        }
    }

    @Override
    public void updateColumnThumbnails(String imgkey) {
        // The base-class update and the adapter image update are both skipped when getHasCreated
        // is false.
        if (getHasCreated()) {
            super.updateColumnThumbnails(imgkey);
            ((RecycleBaseAdapter)mSpecialList.getAdapter()).setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
        }
    }

    @Override
    public void updateColumnContent() {
        super.updateColumnContent();
        SpecialListAdapter adapter = ((SpecialListAdapter) mSpecialList
                .getAdapter());
        adapter.notifyDataSetChanged();
    }

    private class SpecialListAdapter extends RecycleBaseAdapter {
        private LayoutInflater inflater;

        public SpecialListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // The row count always follows the engine's current list of specials.
            return mEngine.getSpecials().size();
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
            View view;
            NewsViewHolder holder;
            // A recycled row keeps its holder in the tag, and removeItem runs for this position
            // before the icon is bound again.
            if (convertView != null) {
                view = convertView;
                holder = (NewsViewHolder) view.getTag();
                removeItem(position);
            } else {
                view = inflater.inflate(R.layout.column_special_item, parent, false);
                holder = new NewsViewHolder();
                holder.specialIcon = (ImageView) view.findViewById(R.id.itemPhoto);
                holder.specialDescription = (TextView) view.findViewById(R.id.itemDescription);

                view.setTag(holder);
            }

            int columnId = mEngine.getSpecials().get(position);
            String path = mEngine.getSpecialIcon(columnId);
            // With no icon path yet, the image view is tagged with the icon URL key so a later
            // updateColumnThumbnails call can fill it.
            if (path == null) {
                String imgkey = mEngine.getSpecialIconUrl(columnId);
                setItemTag(position, imgkey, holder.specialIcon);
            } else {
                setItemImage(position, path, holder.specialIcon);
            }

            // The title text comes from the column summary that the engine returns for this id.
            ColumnSummary column = mEngine.getColumnById(columnId);
            holder.specialDescription.setText(column.title);

            return view;
        }

        private class NewsViewHolder {
            public ImageView specialIcon;
            public TextView specialDescription;
        }

    }

}
