package com.garmelor.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On any change to the SMS provider, reads the newest unread inbox message from one fixed sender.
 * The code extracted from it is passed to the listener.
 */
public class SmsObserver extends ContentObserver {

	
	private Cursor cursor = null;
	private Context context;
	private SmsCodeListener callback=null;
	public SmsObserver(Context context, Handler handler,SmsCodeListener callback) {
		super(handler);
		this.context = context;
		this.callback=callback;
	}
	  public interface SmsCodeListener
	  {
		  void onCodeReceived(String mCode);
	  }
	  /**
	   * Returns the last run of digits and dots at least 4 long, or "" if there is none. For
	   * example, "1234 and 56789" gives "56789".
	   */
	  public String extractCode(String body)
	  {
	  Pattern p =Pattern.compile("[0-9\\.]+");
	  Matcher m = p.matcher(body);
	  String mCode="";
	  while (m.find()) {
	      if(m.group().length()>=4){
	      System.out.print(m.group());
	      mCode=m.group();
			}
	  }
	  return mCode;
		  
	  }

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		ContentResolver contentResolver = context.getContentResolver();// 获取数据
		
		try{
			cursor = contentResolver.query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "read", "body" },
				" address=? and read=?", new String[] { "10690000000000000", "0" },
				 "_id desc");// 收件箱中找，未读消息
		}catch(SecurityException e){
			// Without SMS read permission, a toast is shown and the listener is not called.
			AppUtils.showToast(context, R.string.no_sms_permisson);
			return;
		}
		if (cursor != null && cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("read", "1"); // 0未读，1已读
			// Sorting by "_id desc" makes this first row the newest message.
			cursor.moveToNext();
			int smsbodyColumn = cursor.getColumnIndex("body");// 内容
			String smsbody = cursor.getString(smsbodyColumn);
			if(callback!=null)
				callback.onCodeReceived(extractCode(smsbody));
		}
		if (Build.VERSION.SDK_INT < 14) {
			cursor.close();
		}
	}

}
