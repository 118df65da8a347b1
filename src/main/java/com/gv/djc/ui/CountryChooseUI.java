/*
 * Lists countries with their international dialling codes in a sortable, side-bar-indexed,
 * filterable list built from a string-array resource, and returns the chosen country to
 * RegistDialog. CountrySortList turns each entry into a SortItem and handles clicks, while the
 * activity only supplies the views it needs.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.sortlist.ClearEditText;
import com.gv.djc.sortlist.SideBar;
import com.gv.djc.sortlist.SortItem;
import com.gv.djc.sortlist.SortListController;
import com.gv.djc.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 选择国家对话框类<p>
 */
public class CountryChooseUI extends BaseActivity  {
	// 模型键值
	public static final String KEY_SORT_MODEL = "SortModel";
	// 手机键值
	public static final String KEY_PHONE = "phone";	
	// 国际电话区号键值
	public static final String KEY_PHONE_TAB_NUM = "phone_tab_num";  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_choose);
		setPageName("CountryChooseUI");
		Log.d("CountryChooseUI", "onCreate");
		new CountrySortList(this, (SideBar) findViewById(R.id.sidrbar), (TextView) findViewById(R.id.dialog),
				(ListView) findViewById(R.id.country_lvcountry), (ClearEditText) findViewById(R.id.filter_edit), R.array.country_phone_codes);
	}

	/*
	 * 内部类 国家排序列表类
	 */

	public class CountrySortList extends  SortListController{

		public CountrySortList(Activity activity, SideBar sidebar,
				TextView dialog, ListView sortListView,
				ClearEditText mClearEditText, int initType) {
			super(AppUtils.wrapContext(activity), sidebar, dialog, sortListView, mClearEditText, initType);
		}
		
		@Override
		protected void onItemClick(SortItem item, View view, int position, long id) {
			// Base click handling runs first; then RegistDialog is started with the country name,
			// the code with a "+" prefix and the bare code.
			super.onItemClick(item, view, position, id); 
			// 选择国家后返回到注册界面并传递数据
			Intent it = new Intent(CountryChooseUI.this, RegistDialog.class);
			it.putExtra(KEY_SORT_MODEL, new String(item.getName()));
			it.putExtra(KEY_PHONE, new String(item.getValue(KEY_PHONE)));
			it.putExtra(KEY_PHONE_TAB_NUM, new String(item.getValue(KEY_PHONE_TAB_NUM)));
			AppUtils.startActivity(CountryChooseUI.this, RegistDialog.class, it, true);
		}

		@Override
		protected void parseSortItem(SortItem item, String sortString){
			try {
				// Each entry is read as a JSON array of a name and then an integer code; for
				// example ["Name", 1] gives the name "Name", KEY_PHONE "+1" and KEY_PHONE_TAB_NUM
				// "1".
				JSONArray stringList = new JSONArray(sortString);
				item.setName(new String(stringList.getString(0)));
				int phoneTainNum=stringList.getInt(1);
				item.setValue(KEY_PHONE, new String("+"+phoneTainNum));
				item.setValue(KEY_PHONE_TAB_NUM, ""+phoneTainNum);
			} catch (JSONException e) {
				// A malformed entry is only logged. Fields set before the failing read are kept,
				// so an entry whose code is not an integer keeps its name but gets no code values.
				Log.d("CountryChooseUI", "parseSortString error:" + sortString);
				e.printStackTrace();
			}
		}
		
	}
}
