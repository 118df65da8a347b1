/*
 * Lets a logged-in user pick a province and then a city from a two-level list, and submits that
 * pair as the user's area. loadAreas fills the shared static tree and shows the province list. A
 * province tap feeds its children to the city adapter and swaps the lists. A city tap sends
 * AreaScoreRequest. A result stores the area ids and names in the app context and closes the
 * screen. The back button steps from the city list to the province list before it closes.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AreaAdapter;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.CategoryNode;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.UserPoints;
import com.gv.djc.request.AreaScoreRequest;
import com.gv.djc.request.FavoriteListRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectAreaActivity extends BaseActivity
{
  /**
   * Static, so the loaded tree outlives this activity and is shared by both adapters; loadAreas
   * clears and refills it.
   */
  public static List<CategoryNode> areaList = new ArrayList<CategoryNode>();
  /**
   * True from the start of the area list request until its onFinished.
   */
  public static boolean loading;
protected ListView provinceList;
protected ListView cityList;
protected AreaAdapter provinceAdapter;
protected AreaAdapter cityAdapter;

/**
 * Selection state: selectedProvince set means the city list is showing; selectedCity set means a
 * submission is in progress or done.
 */
protected CategoryNode selectedProvince;
protected CategoryNode selectedCity;
protected CategoryNode selectedDistrict;
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
  setPageName("SelectAreaActivity");
  setContentView(R.layout.select_area);
  findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
	  public void onClick(View v) {
		  // With a province chosen and no city yet, back returns to the province list instead of
		  // closing.
		  if ((selectedProvince != null) && (selectedCity == null)) {
		      provinceList.setVisibility(View.VISIBLE);
		      cityList.setVisibility(View.GONE);
		      selectedProvince = null;
		      return;
		  }
		  finish();
	  }
  });

  TextView t = (TextView) findViewById(R.id.title_txt);
  t.setText(R.string.area);

  provinceList = (ListView) findViewById(R.id.area1_layout);
  cityList = (ListView)findViewById(R.id.area2_layout);
  // Both adapters start on the same list with levels 0 and 1; the city adapter's items are
  // replaced on each province tap.
  provinceAdapter = new AreaAdapter(activity, areaList, 0);
  cityAdapter = new AreaAdapter(activity, areaList, 1);
  provinceList.setAdapter(provinceAdapter);
  cityList.setAdapter(cityAdapter);
  provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppContext ctx = AppUtils.getAppContext((Context) activity);
	      // Taps by a user who is not logged in are ignored.
	      if (ctx.isLoggedIn()) {
	          CategoryNode provinceNode = provinceAdapter.getItems().get(position);
	          // The null selectedProvince check stops a second tap from replacing the province
	          // while the city list is up.
	          if ((provinceNode != null) && (selectedProvince == null)) {
	          selectedProvince = provinceNode;
	          cityAdapter.setItems(provinceNode.getChildren());
	          cityAdapter.notifyDataSetChanged();

	          provinceList.setVisibility(View.GONE);
	          cityList.setVisibility(View.VISIBLE);
	        }
	      }
	}
  });

  cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
  	      AppContext ctx = AppUtils.getAppContext((Context) activity);
	      if (ctx.isLoggedIn()) {
	    	  // City taps count only after a province has been chosen.
	    	  if (selectedProvince != null) {
			          CategoryNode districtNode = cityAdapter.getItems().get(position);
			          // Guarding on selectedCity means only one area submission is sent at a time.
			          if ((districtNode != null) && (selectedCity == null)) {
			            selectedCity = districtNode;
			            submitArea();
			          }
	    	  }
	      }
    }
  });

  loadAreas();
}

/**
 * Requests the area tree for the current user, replaces the static list with the result and resets
 * the view to the province list.
 */
protected void loadAreas() {
      AppContext context = AppUtils.getAppContext((Context) activity);
	      FavoriteListRequest request = new FavoriteListRequest(activity, context.getUserId());
	      request.setUiName(pageName);
	      request.setListener(new BaseRequest.RequestListener() {

	      		public void onResult(Object result, Map<String, Object> params, Map<String, File> files)
	      		{
			          List list = (List) result;
			          // The result is taken as the raw list of CategoryNode objects; clearing
			          // first keeps a reload from duplicating entries.
			          SelectAreaActivity.areaList.clear();
			          SelectAreaActivity.areaList.addAll(list);
			          provinceAdapter.notifyDataSetChanged();
			          cityAdapter.notifyDataSetChanged();
			          provinceList.setVisibility(View.VISIBLE);
			          cityList.setVisibility(View.GONE);
	     		}
	      		public void onSuccess(ApiError result, Map<String, Object> params, Map<String, File> files)
	      		{}
	      		public void onFailure(ApiException e, Map<String, Object> params, Map<String, File> files)
	      		{}	      			      			      		
	
	      		public void onFinished()
	      		{
	    			SelectAreaActivity.loading = false; 		
	      		}
		
		      });
		      request.startTask();
		      loading = true;
}

	/**
	 * Sends the chosen province and city, with null as the third value. The handler relies on the
	 * request's params map holding Integer ids under area_id and area_id1 and names under
	 * area_id_name and area_id1_name. A missing or differently typed value throws in the casts.
	 */
	protected void submitArea() {
      AppContext ctx = AppUtils.getAppContext((Context) activity);

      AreaScoreRequest request = new AreaScoreRequest(this, ctx.getUserId(), selectedProvince, selectedCity, null);
      request.setUiName(pageName);
      request.setListener(new BaseRequest.RequestListener() {

        		@Override
				public void onResult(Object result, Map<String, Object> params, Map<String, File> files) {	      			      			

					AppContext ctx = AppUtils.getAppContext((Context) activity);
					// A non-null result is a ScoreRecord for the points awarded; it is handled and
					// the points flag for key 1 is set. The area is saved even when the result is
					// null.
					if (result != null) {
						AppUtils.handleScore((ScoreRecord)result, activity);
						ctx.getScoreTask().setFlag(UserPoints.getKey(1), true);
					}
					int pid = ((Integer)params.get("area_id")).intValue();
					String pidName = (String)params.get("area_id_name");
					int cid = ((Integer)params.get("area_id1")).intValue();
					String cidName = (String)params.get("area_id1_name");
					ctx.setSlots(pid, cid, pidName, cidName);
					// The screen closes only after a result. A failure leaves it open and clears
					// the chosen city so another tap can submit again.
					finish();
				}
        		@Override
        		public void onSuccess(ApiError result, Map<String, Object> params, Map<String, File> files)
        		{}
        		@Override
				public void onFailure(ApiException e, Map<String, Object> params, Map<String, File> files) 
        		{
        			selectedCity = null;
        		}
          		@Override
				public void onFinished() 
          		{}
      });
      request.startTask();
	}
}
