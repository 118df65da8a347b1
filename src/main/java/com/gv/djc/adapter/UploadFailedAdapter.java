package com.gv.djc.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Lists the posts whose upload failed, each with its first local picture, text and time, and a
 * retry and a delete button that report the row's position to the listener.
 */
public class UploadFailedAdapter extends BaseAdapter {

	private Activity activity;
	private List<SquareNewstInfo> works;
	private UploadFailedListener listener;

	public interface UploadFailedListener {
		void onRetry(int position);

		void onDelete(int position);
	}

	public UploadFailedAdapter(Activity activity, List<SquareNewstInfo> works) {
		this.activity = activity;
		this.works = works;
	}

	public void setListener(UploadFailedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Object getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UploadFailedHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_upload_failed, null);
			holder = new UploadFailedHolder();
			holder.thumbImg = (ImageView) convertView.findViewById(R.id.upload_failed_img);
			holder.contentText = (TextView) convertView.findViewById(R.id.upload_failed_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.upload_failed_time);
			holder.retryBtn = convertView.findViewById(R.id.upload_failed_retry);
			holder.deleteBtn = convertView.findViewById(R.id.upload_failed_delete);
			convertView.setTag(holder);
		} else {
			holder = (UploadFailedHolder) convertView.getTag();
		}

		SquareNewstInfo work = works.get(position);
		holder.contentText.setText(work.getContent());
		// The stored time is in seconds.
		holder.timeText.setText(StringUtils.formatDateTime(work.getTime() * 1000L));
		// The post's pictures stay in its directory until it is uploaded or deleted.
		String thumb = null;
		if (!TextUtils.isEmpty(work.getPath())) {
			List<String> paths = EditorFileUtil.getImagePaths(work.getPath());
			if (paths != null && !paths.isEmpty()) {
				thumb = paths.get(0);
			}
		}
		if (thumb != null && new File(thumb).exists()) {
			holder.thumbImg.setImageURI(Uri.fromFile(new File(thumb)));
		} else {
			holder.thumbImg.setImageResource(R.drawable.icon_cover_home03);
		}

		holder.retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetry(position);
				}
			}
		});
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		return convertView;
	}

	private class UploadFailedHolder {
		public ImageView thumbImg;
		public TextView contentText;
		public TextView timeText;
		public View retryBtn;
		public View deleteBtn;
	}
}
