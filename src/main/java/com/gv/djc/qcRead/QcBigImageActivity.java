/*
 * Shows a full-screen pager of a book's images, starting at the index passed in the intent, with a
 * one-based counter such as "3/10". A tap on any image closes the screen. The see-all button opens
 * ChapterActivity on its third tab for the current image's book, then closes this screen. The
 * current index is updated from scroll callbacks, and the counter, the see-all button and turnPage
 * all read it.
 */
package com.gv.djc.qcRead;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.R;
import com.gv.djc.qcbean.BookImageBean;
import com.gv.djc.ui.BaseActivity;

import common.viewpagerindicator.TouchViewPager;

import java.util.ArrayList;

public class QcBigImageActivity extends BaseActivity implements View.OnClickListener {
	
	DisplayMetrics metrics;
	
	TouchViewPager pager;
	
	TextView seeAllButton;
	
	TextView pageCounter;
	
	/**
	 * Updated in onPageScrolled with the leftmost visible page, so during a backward drag it can
	 * already hold the previous index.
	 */
	int position;
	
	private ArrayList<BookImageBean> images;
	
	ImagePageAdapter adapter;
	String TAG = "QcBigImageActivity";
	
	// 携带的参数
    String bookName;
    String bookThumb;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_qcbigimage);
		setPageName(TAG);
		initViews();
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		// A missing list extra leaves images null, and the size and get calls below then fail.
		images = (ArrayList<BookImageBean>) intent.getSerializableExtra("list");
		String host = intent.getStringExtra("host");
        bookName = intent.getStringExtra("bookname");
        bookThumb = intent.getStringExtra("bookthumb");

		adapter = new ImagePageAdapter(this, images, host, new ImagePageAdapter.ImageListener() {
			
			@Override
			public void onTap(View view, float x, float y) {
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int w = metrics.heightPixels;
                int h = metrics.widthPixels;

                QcBigImageActivity.this.finish();
			}
			
			@Override
			public void onLoadStarted() {
			}
			
			@Override
			public void onLoadFinished() {
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
				position = pagePosition;
				// Shows the index one-based: index 0 of 12 images reads "1/12".
				pageCounter.setText((pagePosition+1)+"/"+images.size());
			}
			
			@Override
			public void onPageSelected(int position) {
			}
		});
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
        pager.setCurrentItem(position);
		adapter.notifyDataSetChanged();
	}
	
	private void initViews() {
		pager = (TouchViewPager) findViewById(R.id.touchviewpager);
		pageCounter = (TextView) findViewById(R.id.tv_num);
		seeAllButton = (TextView) findViewById(R.id.tv_seeall);
		seeAllButton.setOnClickListener(this);
		metrics = new DisplayMetrics();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_seeall) {
			Intent intent = new Intent(this, ChapterActivity.class);
			// The book id is turned into a string because ChapterActivity reads it with
			// getStringExtra.
			intent.putExtra("id", ""+images.get(position).getBookid());
            intent.putExtra("name", bookName);
            intent.putExtra("thumb", bookThumb);
            // ChapterActivity only checks that this extra exists, then shows its page 2.
            intent.putExtra("position", 2);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Moves off pages from position with animation. At the first page a backward move only shows a
	 * toast, and at the last page a forward move does the same; an off of zero counts as forward.
	 */
	private void turnPage(int off){
        if (off < 0){
            if (pager.getCurrentItem()==0){
                Toast.makeText(this, "已经是第一页", Toast.LENGTH_SHORT).show();
            }else{
                // For example, position 4 with off -1 goes to page 3.
                int toPage = position + off;
                pager.setCurrentItem(toPage, true);
            }
        }else{
            if (pager.getCurrentItem()==pager.getAdapter().getCount()-1){
                Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            }else{
                int toPage = position + off;
                pager.setCurrentItem(toPage, true);
            }
        }
	}
}
