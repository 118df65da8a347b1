/*
 * Expandable list adapter with volumes as groups and each volume's chapters as children, drawing
 * icons that depend on an edit mode fixed at construction. The volume list is null until
 * setVolumes is called. The group count reads as zero until then, while the other lookups need the
 * list set. In edit mode each volume shows a select icon and each chapter an icon chosen from its
 * state; otherwise only chapters in state 3 show an icon.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.VolumeInfo;

import java.util.ArrayList;

public class VolumeChapterAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Set only through setVolumes and null until then.
     */
    ArrayList<VolumeInfo> volumes;
    /**
     * Fixed at construction; it decides which icons the group and child views show.
     */
    private boolean editMode;
    public VolumeChapterAdapter(Context context,boolean editMode){
        this.context=context;
        this.editMode=editMode;
    }
    @Override
    public int getGroupCount() {
        // The null check lets the list show as empty before setVolumes is called.
        return volumes!=null?volumes.size():0;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs the volumes set and the group's chapter list non-null.
        return volumes.get(groupPosition).getChapterlist().size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return volumes.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return volumes.get(groupPosition).getChapterlist().get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group; the first chapter of every volume has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row view is inflated once and its child views are found again on every bind,
            // since no holder is kept.
            convertView= LayoutInflater.from(context).inflate(R.layout.item_volume, null);
        }
        final TextView tv = (TextView) convertView.findViewById(R.id.tv_volume);
        final ImageView finalIv = (ImageView) convertView.findViewById(R.id.iv_volumeselect);
        tv.setText(volumes.get(groupPosition).getSname());
        // In edit mode the volume icon is checked when isSelect is true and unchecked otherwise;
        // outside edit mode it is hidden.
        if(editMode){
            finalIv.setVisibility(View.VISIBLE);
            if(volumes.get(groupPosition).isSelect()== true){
                finalIv.setImageResource(R.drawable.iv_select_edit);
            }else{
                finalIv.setImageResource(R.drawable.icon_unclick);
            }
        }else{
            finalIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.item_chapter, null);
        }
        TextView tv=(TextView) convertView.findViewById(R.id.tv_chapter);
        final ImageView iv=(ImageView) convertView.findViewById(R.id.iv_downloaded);


        tv.setText(volumes.get(groupPosition).getChapterlist().get(childPosition).getName());
        if(editMode){
            // States 1 and 2 both show the selected icon, and any other state first gets the
            // unselected icon. For example, state 2 gives iv_select_edit and state 0 gives
            // icon_unclick.
            if(volumes.get(groupPosition).getChapterlist().get(childPosition).getState()== 1){
                iv.setImageResource(R.drawable.iv_select_edit);
            }else if(volumes.get(groupPosition).getChapterlist().get(childPosition).getState()== 2){
                iv.setImageResource(R.drawable.iv_select_edit);
            }else{
                iv.setImageResource(R.drawable.icon_unclick);
            }
            // Runs after the chain above, so state 3 replaces the unselected icon set in its else
            // branch.
            if(volumes.get(groupPosition).getChapterlist().get(childPosition).getState()==3){
                iv.setImageResource(R.drawable.iv_ok_mulu);//下载完成
            }
        }else{
            // Outside edit mode the icon is shown only for state 3 and hidden for every other
            // state, so a recycled row never keeps it.
            if(volumes.get(groupPosition).getChapterlist().get(childPosition).getState()==3){
                iv.setImageResource(R.drawable.iv_ok_mulu);//下载完成
                iv.setVisibility(View.VISIBLE);
            }else{
                iv.setVisibility(View.GONE);
            }
        }


        return convertView;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Replaces the list reference without notifying the view, so a refresh needs a separate
     * data-change call.
     */
    public void setVolumes(ArrayList<VolumeInfo> vs) {
        this.volumes= vs;
    }

}
