/*
 * Lists the current user's uploads that failed, read from the local database on a background
 * thread, and lets each one be retried or deleted. A retry removes the database row, queues a new
 * SquarePublisher built from the saved content and image folder on SquareNewsManager, then closes
 * the screen. A delete clears the row and the folder off the UI thread and then drops the entry
 * from the list. The modified flag, set by a delete, makes the back button return RESULT_OK.
 */
package com.gv.djc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.UploadFailedAdapter;
import com.garmelor.api.DbManager;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.dispatch.SquareNewsManager;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.model.SquarePublisher;
import com.gv.djc.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFailedActivity extends BaseActivity {
	private List<SquareNewstInfo> works;
	private ListView listView;
	private UploadFailedAdapter adapter;
	/**
	 * Set only after a completed delete; retryUpload calls finish() directly and does not go
	 * through this check.
	 */
	private boolean modified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("UploadFailedActivity");
		setContentView(R.layout.activity_upload_failed);
		initViews();
		loadFailedWorks();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title_txt);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modified) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		title.setText(R.string.upload_fail_works);

		listView = (ListView) findViewById(R.id.lv_upload_failed);
		works = new ArrayList<>();
		// The adapter shares works, which loadFailedWorks refills in place.
		adapter = new UploadFailedAdapter(activity, works);
		listView.setAdapter(adapter);
		adapter.setListener(new UploadFailedAdapter.UploadFailedListener() {
			@Override
			public void onRetry(int position) {
				retryUpload(position);
			}

			@Override
			public void onDelete(int position) {
				deleteWork(position);
			}
		});
	}

	private void retryUpload(int position) {
		SquareNewstInfo work = works.get(position);

		final String path = work.getPath();
		// A missing path shows an error toast and leaves both the database row and the list
		// unchanged.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(activity, "数据获取失败", Toast.LENGTH_LONG).show();
		} else {
			File dir = new File(path);
			// A retry needs the folder to exist and hold at least one entry; otherwise it only
			// shows a toast.
			if (dir.exists() && dir.list().length != 0) {
				AppContext appContext = AppUtils.getAppContext(activity);
				DbManager dbManager = appContext.getApiClient();
				// The saved row is deleted before the new upload is queued.
				dbManager.deleteEditorUpload(work.getRowId());
				// dirName is the last path segment together with its leading separator, so
				// "/data/works/abc" gives "/abc".
				final String dirName = path.substring(path.lastIndexOf(File.separator), path.length());
				ArrayList<String> filePaths = EditorFileUtil.getImagePaths(path);

                SquarePublisher publisher = new SquarePublisher(getApplicationContext());
                publisher.setPostInfo(work.getUserid(), work.getContent(), work.getThemeId());
                publisher.setPictures(filePaths, path, dirName);
                publisher.setUserType(work.getId());

                SquareNewsManager.getInstance(activity).enqueueTask(publisher);
				finish();
			} else {
				Toast.makeText(activity, "文件不存在", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The database row and files are removed on a background thread, and the list entry is removed
	 * on the UI thread afterwards. The item at position is captured when the delete starts and the
	 * same item is removed from the list when the task completes.
	 */
	private void deleteWork(final int position) {
		final SquareNewstInfo info = works.get(position);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				// The raw AsyncTask passes an Object[] that is cast to Void[]; execute is given an
				// empty Void[], so the cast holds.
				return deleteInBackground((Void[]) objects);
			}

			@Override
			protected void onPostExecute(Object aVoid) {
				onDeleted((Boolean) aVoid);
			}

			protected Boolean deleteInBackground(Void... voids) {
				AppContext appContext = AppUtils.getAppContext(activity);
				DbManager dbManager = appContext.getApiClient();
				dbManager.deleteEditorUpload(info.getRowId());
				File dir = new File(info.getPath());
				EditorFileUtil.deleteRecursive(dir);
				// Always returns true; the value only feeds onDeleted.
				return true;
			}

			protected void onDeleted(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				works.remove(info);
				adapter.notifyDataSetChanged();
				modified = true;
			}

		}.execute(new Void[0]);

	}

	public void loadFailedWorks() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				return loadInBackground((Void[]) objects);
			}

			@Override
			protected void onPostExecute(Object list) {
				applyWorks((List<SquareNewstInfo>) list);
			}

			protected List<SquareNewstInfo> loadInBackground(Void... voids) {
				AppContext appContext = AppUtils.getAppContext(activity);
				// The user id from the app context selects whose failed uploads are read.
				int uid = AppUtils.getAppContext(activity).getUserId();
				DbManager dbManager = appContext.getApiClient();
				return dbManager.getEditorUploads(uid);
			}

			protected void applyWorks(List<SquareNewstInfo> list) {
				super.onPostExecute(list);

				// A null list from the database leaves the current entries in place.
				if (list != null) {
					works.clear();
					works.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

		}.execute(new Void[0]);
	}
}
