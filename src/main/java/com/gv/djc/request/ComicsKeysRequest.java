/*
 * Fetches keys for one comics id from a fixed endpoint, sending the time, the comics id, the sign
 * and a language code. The language code comes from the AppContext of langContext. onDone copies
 * the keys from the data object into a map and passes it, with the inherited params and files, to
 * the inherited listener's onResult.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.model.ApiResponse.ResponseHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicsKeysRequest extends BaseRequest {
	private long time;
	private int comicsId;
	private String sign;
	/**
	 * Separate from the context given to super. It is used only to look up the language type when
	 * the URL is built.
	 */
	private Context langContext;
	
	public ComicsKeysRequest(Context context, long time, int comicsId, String sign, Context langContext) {
		super(context);
        
		this.time = time;
		this.comicsId = comicsId;
		this.sign =sign;
		this.langContext = langContext;
	}
	
    @Override
    protected String getRequestUrl() throws ApiException {
    	final AppContext appContext = AppUtils.getAppContext(langContext);
    	String lang = "";
    	// Language type 1 maps to "cn". Every other value, including 2, maps to "en".
    	switch (appContext.getLanguageType())
    	{
	    	case 1: lang = "cn"; break;
	    	case 2: lang = "en"; break;
	    	default: lang = "en"; break;
    	}
        String keysUrl = "http://api.example/getComicsKeys.php";
        
        // All values are appended as given with no encoding, and the sign is supplied by the
        // caller rather than computed here.
        keysUrl += "?time=" + time + "&comicsid=" + comicsId + "&sign=" + sign + "&language=" + lang;
        
        return sendRequest(keysUrl);
    }

    @Override
    protected void onDone(Message msg) {
    	// Unlike the other onDone overrides, this one does not call super.onDone first.
    	ResponseHolder response = (ResponseHolder) msg.obj;

        try {
            JSONObject jsonObj = response.getJsonObject(); 
            // The map is created before the data check, so a response without data delivers an
            // empty map. When data is present, each null key defaults to 0 or an empty string.
            Map<String, Object> result = new HashMap<String, Object>();
            
	      	if (jsonObj.has("data")) {
	    		JSONObject data = jsonObj.getJSONObject("data");
	    		result.put("comicsid", data.isNull("comicsid") ? 0 : data.getInt("comicsid"));
	    		result.put("android_banner_key", data.isNull("android_banner_key") ? "" : data.getString("android_banner_key"));
	    		result.put("ios_banner_key", data.isNull("ios_banner_key") ? "" : data.getString("ios_banner_key"));
	    		result.put("android_Interstitial_key", data.isNull("android_Interstitial_key") ? "" : data.getString("android_Interstitial_key"));
	    		result.put("ios_Interstitial_key", data.isNull("ios_Interstitial_key") ? "" : data.getString("ios_Interstitial_key"));
	    	}
	      	
	      	if (listener != null) {
		  		// listener, params and files come from the base class. A JSONException skips this
		  		// call.
		  		listener.onResult(result, params, files);
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	

}
