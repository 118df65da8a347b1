/*
 * Fills a list of SquareGod users, one row each, with an avatar, a nickname, a work count and up
 * to three attribute labels. Tapping a row opens SquareGodWorkActivity for that user. getView
 * reuses views through a SquareGodViewHolder kept in the row's tag and rebinds every field on each
 * call, including the click handler. The list passed to the constructor is used as is and must be
 * non-null.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.bean.SquareGod;
import com.gv.djc.ui.SquareGodWorkActivity;

import java.util.ArrayList;

/**
 * SquareGod 列表的adapter
 */
public class SquareGodAdapter extends BaseAdapter {
    private ArrayList<SquareGod> squareGods;
    private Context context;

    public SquareGodAdapter(Context context, ArrayList<SquareGod> squareGods) {
        this.context = context;
        this.squareGods = squareGods;
    }

    @Override
    public int getCount() {
        // No null check, so squareGods must stay non-null for the adapter's whole life.
        return squareGods.size();
    }

    @Override
    public Object getItem(int position) {
        return squareGods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareGodViewHolder holder = null;
        if (convertView == null) {
            holder = new SquareGodViewHolder();
            // Inflated without a parent, so the row root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.all_theme_list_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.theme_work_title);
            holder.label1 = (TextView) convertView.findViewById(R.id.all_theme_label1);
            holder.label2 = (TextView) convertView.findViewById(R.id.all_theme_label2);
            holder.label3 = (TextView) convertView.findViewById(R.id.all_theme_label3);
            holder.workNum = (TextView) convertView.findViewById(R.id.theme_work_num);
            holder.avatar = (ImageView) convertView.findViewById(R.id.all_theme_img);
            convertView.setTag(holder);
        } else {
            holder = (SquareGodViewHolder) convertView.getTag();
        }

        holder.avatar.setImageURI(Uri.parse(squareGods.get(position).getHead()));
        // All three labels share one fixed background color, which is parsed again on each bind.
        final String color = "#ff9d47";
        holder.label1.setBackgroundColor(Color.parseColor(color));
        holder.label2.setBackgroundColor(Color.parseColor(color));
        holder.label3.setBackgroundColor(Color.parseColor(color));
        holder.title.setText(squareGods.get(position).getNickname());
        // The count is appended directly after the current_posts string with no separator; a
        // work_num of 12 gives that text followed by "12".
        holder.workNum.setText(context.getString(R.string.current_posts) + squareGods.get(position).getWork_num());
        ArrayList<String> attr = squareGods.get(position).getAttr();
        // The attribute count picks how many labels show, from one to three. Zero or more than
        // three hides all three, so a user with four attributes shows none. Labels that are not
        // used are INVISIBLE and keep their space.
        int num = attr.size();
        if(num==1){
            holder.label1.setVisibility(View.VISIBLE);
            holder.label2.setVisibility(View.INVISIBLE);
            holder.label3.setVisibility(View.INVISIBLE);
            holder.label1.setText(attr.get(0));
        }else if(num==2){
            holder.label1.setVisibility(View.VISIBLE);
            holder.label2.setVisibility(View.VISIBLE);
            holder.label3.setVisibility(View.INVISIBLE);
            holder.label1.setText(attr.get(0));
            holder.label2.setText(attr.get(1));
        }else if(num==3){
            holder.label1.setVisibility(View.VISIBLE);
            holder.label2.setVisibility(View.VISIBLE);
            holder.label3.setVisibility(View.VISIBLE);
            holder.label1.setText(attr.get(0));
            holder.label2.setText(attr.get(1));
            holder.label3.setText(attr.get(2));
        }else{
            holder.label1.setVisibility(View.INVISIBLE);
            holder.label2.setVisibility(View.INVISIBLE);
            holder.label3.setVisibility(View.INVISIBLE);
        }
        // Copied into a final local so the anonymous listener can read it.
        final int pos = position;
        // The handler is set again on every bind, replacing the previous row's handler on a
        // recycled view. It reads squareGods at click time, so if the list changes after binding,
        // the tap uses whatever entry is now at pos.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving activity gets the user id under "id" and the nickname under
                // "name".
                Intent intent = new Intent(context, SquareGodWorkActivity.class);
                intent.putExtra("id", squareGods.get(pos).getUserid());
                intent.putExtra("name", squareGods.get(pos).getNickname());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class SquareGodViewHolder {
        TextView title, workNum;
        TextView label1, label2, label3;
        ImageView avatar;
    }
}
