/*
 * Shows a list of strings in a RecyclerView, one item_member row per string, with the string as
 * that row's text.
 */
package com.branolor.woxiao_teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

import java.util.List;

public class MemberRecyclerViewAdapter extends RecyclerView.Adapter<MemberRecyclerViewAdapter.MemberViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<String> mDatas;

    public MemberRecyclerViewAdapter(Context context, List<String> mDatas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the view itself.
        MemberViewHolder holder = new MemberViewHolder(mInflater.inflate(R.layout.item_member,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        holder.tv.setText(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the row's text view, found once when the row is inflated and reused on every later
     * bind.
     */
    class MemberViewHolder  extends RecyclerView.ViewHolder{

        TextView tv;

        public MemberViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.id_item_member_tv);

        }
    }
}
