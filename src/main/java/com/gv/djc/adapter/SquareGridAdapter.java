/*
 * Supplies a grid of square thumbnails for a list of WorkPic entries, keeping each cell's
 * ImageView in a holder stored as the cell view's tag. A flag fixed at construction picks the
 * image source for every cell. Remote cells load a URL built from the server base plus the thumb
 * path, with "_s" passed to ApiUtils.insertFileSuffix. Local cells open the thumb path as a file
 * and decode a bitmap sampled toward half the screen width.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.AppUrls;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SquareGridAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<WorkPic> workPics;
	/**
	 * Set once per adapter, so all cells in one grid use the same loading branch.
	 */
	private boolean remoteImages = false;
	
	public SquareGridAdapter(Context context, ArrayList<WorkPic> workPics, boolean remoteImages){
		this.context = context;
		this.workPics = workPics;
		this.remoteImages = remoteImages;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid requests no cells.
		return workPics == null ? 0 : workPics.size();
	}

	@Override
	public Object getItem(int position) {
		return workPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareGridViewHolder holder = null;
		// A recycled cell brings its holder in the tag, so the layout is inflated only for new
		// cells.
		if (convertView == null) {
			holder = new SquareGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.square_newst_grid_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.square_newst_grid_item_image);
			convertView.setTag(holder);
		} else {
			holder = (SquareGridViewHolder) convertView.getTag();
		}
		if (remoteImages == true) {
			// Joins the base returned by AppUrls.parse for the server id with the thumb path, then
			// inserts the "_s" suffix before loading the URI.
			String contentUrl = ApiUtils.insertFileSuffix(
					AppUrls.parse(workPics.get(position).getSrc_server_id()) + workPics.get(position).getThumb(),
					"_s");
			Uri contentUri = Uri.parse(contentUrl);
			holder.image.setImageURI(contentUri);
		} else {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(workPics.get(position).getThumb());
				FileDescriptor fileDescriptor = inputStream.getFD();
				// Integer division runs before floor, so a 1081-pixel-wide screen gives 540, and
				// the decoder samples against a 540 by 540 target.
				int width = (int) Math.floor(context.getResources().getDisplayMetrics().widthPixels / 2);
				int height = width;
				Bitmap decodeStream = net.tsz.afinal.bitmap.core.BitmapDecoder.decodeSampledBitmapFromDescriptor(fileDescriptor, width, height);
				holder.image.setImageBitmap(decodeStream);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed open clears the image so a recycled cell doesn't keep the previous
				// item's picture.
				holder.image.setImageBitmap(null);
			} finally {
				// Closed in finally so the file is released on success and failure alike; an error
				// on close is ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return convertView;
	}
	
	class SquareGridViewHolder {
		ImageView image;
	}

}
