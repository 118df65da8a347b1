/*
 * Builds an ad-wall banner for an activity: the constructor stores the role, zone, type and
 * callback, then initData asks GameViewSDK.advInfo for a BannerBean keyed by the given key. On
 * success paseJson splits the entries marked Show 1 into Download and Video lists of maps (keys
 * info, isShow, name) and passes them with types to initPopuWindow; on failure the callback gets
 * onFailed. MyAdapter renders such a list in a grid, and a click stores the entry's type and name
 * in AdsType and AdsName, then starts bannerAnyncTask, which posts through sendPostRequet off the
 * main thread and logs the reply. initAdmob wires an interstitial whose load failures and closes
 * are forwarded to the same callback.
 */
package com.gv.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.gv.bean.BannerBean;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.GameResUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class  GameViewBanner {

    private static GameViewBanner banner;

    private InterstitialAd mInterstitialAd;//Admob视屏广告对象
    private Activity mContext;
    private GridView gd;
    private Button vdButton;
    private Button ofButton;
    private LayoutInflater inflater;
    private MyAdapter adapter;
    private Button close;
    /**
     * Static, so one popup reference is shared by every instance instead of being held per banner.
     */
    static PopupWindow mPopupWindow;
    /**
     * Together with AdsType, overwritten by the grid click listener just before bannerAnyncTask
     * starts, so both hold the most recently clicked entry.
     */
    private String AdsName;

    /**
     * code, message and data are reachable through the getters and setters below; paseJson does
     * not fill them, as it reads the BannerBean directly.
     */
    private int code;
    private String message;
    private List<DataBean> data;
    private String AdsType;
    private String roleID;
    private String zoneID;
    /**
     * Passed straight through as the first argument of initPopuWindow and appended to the log line
     * in onPostExecute.
     */
    private int types;
    private String extraParams;
    /**
     * May be null; initData checks it before reporting a failure.
     */
    BannerCallback callbackAdsWall;
    public interface  BannerCallback
    {
        void onFailed();
        void onClose();
        void onFinish();
    }

    private GameProgrssDialog m_customProgrssDialog;
    private static final String TAG = GameViewBanner.class.getSimpleName();
    /**
     * Each instance keeps the activity passed to its own constructor in mContext.
     */
    public GameViewBanner( Activity ac,String key,String roleId,String zoneId,int s,String extra,BannerCallback d){
        // Stored before initData runs so that a failure delivered by advInfo finds the callback
        // already set.
        this.callbackAdsWall = d;
        this.roleID=roleId;
        this.zoneID=zoneId;
        this.types=s;
        this.extraParams=extra;
        this.mContext=ac;
        initData (key);
    }
    private String AppToken;
    private String AppID;
    private void initData( final String key){
        // The request result arrives in the callback below, not as a return value, so the
        // constructor returns before the ad list is known.
        GameViewSDK.getInstance ().advInfo (key, new JsonCallback<BannerBean> () {
            @Override
            public void onSuccess(BannerBean data) {
                // A null bean is ignored, and a failure below notifies callbackAdsWall.
                if (data!=null) {
                    paseJson (data);
                }
            }
            @Override
            public void onFailure(AppException e) {
                if (callbackAdsWall != null) {
                    callbackAdsWall.onFailed ();
                }
            }
        });
    }



    /**
     * Only records the id and token in fields; nothing is requested here.
     */
    public void initFyber(String s,String AppToken){
        AppID = s;
        this.AppToken=AppToken;
    }


    public void initAdmob(String admobID){



        // The interstitial is built on the activity given to the constructor, and its listener is
        // attached after the first request call.
        mInterstitialAd = new InterstitialAd (mContext);
        mInterstitialAd.setAdUnitId (admobID);
        requestNewInterstitial ();
        mInterstitialAd.setAdListener (new AdListener () {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad (i);
                requestNewInterstitial ();
                callbackAdsWall.onFailed ();
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed ();
                requestNewInterstitial ();
               callbackAdsWall.onClose ();
            }
        });
    }

    private void requestNewInterstitial() {

    }

    public void initAdxmi(String n1,String n2) {

    }
    public void initUnity(String n1) {

    }

    private void initPopuWindow(int n, ArrayList<HashMap<String, Object>> downlist,ArrayList<HashMap<String, Object>> videolist) {
    }


    private void paseJson(BannerBean data) {
        ArrayList<HashMap<String,Object>> downloads=new ArrayList<HashMap<String,Object>> ();
        ArrayList<HashMap<String,Object>> videos=new ArrayList<HashMap<String,Object>> ();
        // Entries with a null ads type are skipped; any other exception abandons the whole list,
        // and initPopuWindow is not reached.
        try {


            for (int i = 0; i < data.getData ().size (); i++) {
                // A new map per entry; an entry whose type is neither Download nor Video, or whose
                // Show is not 1, is dropped. Example: entries (Download, 1), (Video, 0), (Video,
                // 1) give one download map and one video map.
                HashMap<String,Object> hs=new HashMap<String,Object> ();
                if ("Download".equals(data.getData().get(i).getAdsType())&&data.getData().get(i).getShow()==1) {
                    hs.put ("info",data.getData().get(i).getAdsType());
                    hs.put ("isShow", data.getData().get(i).getShow());
                    hs.put ("name",data.getData().get(i).getAdsName());
                    downloads.add (hs);

                }
                // The two type strings differ, so an entry lands in at most one of the two lists.
                if ("Video".equals (data.getData ().get (i).getAdsType ())&&data.getData().get(i).getShow()==1) {
                    hs.put ("info",data.getData().get(i).getAdsType());
                    hs.put ("isShow", data.getData().get(i).getShow());
                    hs.put ("name",data.getData().get(i).getAdsName());
                    videos.add (hs);
                }

            }
             // Reached even when both lists are empty, for example when every entry has Show 0.
             initPopuWindow(types,downloads,videos);

        } catch (Exception e) {
            e.printStackTrace ();
        }

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Plain holder for one ad entry's fields, with getters and setters and no logic of its own.
     */
    public static class DataBean {

        private String AdsNameCode;
        private String AdsTypeCode;
        private String AdsName;
        private int Show;
        private String AdsType;
        private String AdsImage;

        public String getAdsNameCode() {
            return AdsNameCode;
        }

        public void setAdsNameCode(String AdsNameCode) {
            this.AdsNameCode = AdsNameCode;
        }

        public String getAdsTypeCode() {
            return AdsTypeCode;
        }

        public void setAdsTypeCode(String AdsTypeCode) {
            this.AdsTypeCode = AdsTypeCode;
        }

        public String getAdsName() {
            return AdsName;
        }

        public void setAdsName(String AdsName) {
            this.AdsName = AdsName;
        }

        public int getShow() {
            return Show;
        }

        public void setShow(int Show) {
            this.Show = Show;
        }

        public String getAdsType() {
            return AdsType;
        }

        public void setAdsType(String AdsType) {
            this.AdsType = AdsType;
        }

        public String getAdsImage() {
            return AdsImage;
        }

        public void setAdsImage(String AdsImage) {
            this.AdsImage = AdsImage;
        }
    }

    /**
     * Shows maps in the format built by paseJson; each row reads the name key for its label and
     * icon and the info key on click, and rows are recycled through a ViewHolder stored as the
     * view's tag.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String,Object>> datas;
        public MyAdapter(ArrayList<HashMap<String,Object>> datas){
            this.datas = datas;
            this.mInflater = LayoutInflater.from (mContext);
        }
        @Override
        public int getCount() {
            return datas.size ();
        }

        @Override
        public Object getItem( int i) {
            // Returns the position itself, not the map, so code needing the entry must read datas.
            return i;
        }

        @Override
        public long getItemId( int i) {
            return i;
        }

        @Override
        public View getView( final int position,  View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflation and view lookup happen only for a new row; layout and ids are resolved by
            // name through GameResUtils.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(GameResUtils.getResId(mContext,"gameview_banner_item","layout"), null);
                holder.imgs = (ImageView) convertView.findViewById(GameResUtils.getResId(mContext,"banner_item_img","id"));
                holder.tv = (TextView) convertView.findViewById(GameResUtils.getResId(mContext,"banner_item_tv","id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cast needs the name value to be a String, and the equals calls below need it to
            // be non-null.
            holder.tv.setText ((String) datas.get (position).get ("name"));
            // Only these four names get an icon. Any other name gets no background.
            if (datas.get (position).get ("name").equals ("Adxmi")) {
                holder.imgs.setBackgroundResource (GameResUtils.getResId (mContext, "ads_adxmi", "drawable"));
            }else if(datas.get (position).get ("name").equals ("Fyber")){
                holder.imgs.setBackgroundResource (GameResUtils.getResId (mContext, "fyber", "drawable"));
            }else if(datas.get (position).get ("name").equals ("Tapjoy")){
                holder.imgs.setBackgroundResource (GameResUtils.getResId (mContext, "ad_tapjoy", "drawable"));
            }else if(datas.get (position).get ("name").equals ("Unity")){
                holder.imgs.setBackgroundResource (GameResUtils.getResId (mContext, "unitylogo", "drawable"));
            }else{
                holder.imgs.setBackgroundResource (0);
            }

            // The listener is set again on every bind because a recycled view may have served
            // another position; it captures this call's final position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written to outer fields rather than passed to the task, so a second click
                    // before the task runs replaces them.
                    AdsType= (String) datas.get (position).get ("info");
                    AdsName= (String) datas.get (position).get ("name");
                    new bannerAnyncTask ().execute ();
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            public ImageView imgs;
            public TextView tv;
        }

    }


    /**
     * Posts params and returns the response lines joined with no separator, so a reply of "a",
     * newline, "b" becomes "ab". On any exception it returns whatever was read so far, which may
     * be "".
     */
    private String sendPostRequet(String params) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL ("http://ads.example/ads_sy_games.php");
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection ();
            // 设置通用的请求属性
            conn.setRequestProperty ("accept", "*/*");
            conn.setRequestProperty ("connection", "Keep-Alive");
            // 发送POST请求必须设置如下两行
           conn.setDoOutput (true);
           conn.setDoInput (true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter (conn.getOutputStream ());
            // 发送请求参数
            out.print (params);
            // flush输出流的缓冲
            out.flush ();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader (
                    new InputStreamReader (conn.getInputStream (), "UTF-8"));
            String line;
            while ((line = in.readLine ()) != null) {
                result += line;
            }
        } catch (Exception e) {
            Log.d (TAG, "发送 POST 请求出现异常！" + e);
            e.printStackTrace ();
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            // PrintWriter.close does not throw IOException, so this catch only handles a failure
            // from closing the reader.
            try {
                if (out != null) {
                    out.close ();
                }
                if (in != null) {
                    in.close ();
                }
            } catch (IOException ex) {
                ex.printStackTrace ();
            }
        }
        return result;
    }

    /**
     * The request body is the ul field, and the execute arguments are ignored by doInBackground.
     */
    class bannerAnyncTask extends AsyncTask<String,Void,String>{

        String ul="";

        private String AdsID="";
        public bannerAnyncTask(){
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread, keeping the blocking network call off the UI thread.
            return sendPostRequet (ul);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the request, only logging the reply alongside types.
            Log.d (TAG, result+":"+types);
            super.onPostExecute (result);
        }
    }

    private void showUnityAds( String s) {

    }

    private  void showAdmVideo(){

    }

    private  void clickedFyber(){

    }


    /**
     * Creates the dialog on first use and reuses it until hideCustomProgressDialog clears it; it
     * is made cancelable after it is shown.
     */
    private void showCustomProgrssDialog() {
        if (m_customProgrssDialog == null) {
            m_customProgrssDialog = GameProgrssDialog.createProgrssDialog (mContext);

        }
        if (m_customProgrssDialog != null) {

            m_customProgrssDialog.show ();
            m_customProgrssDialog.setCancelable (true);

        }
    }
    private void hideCustomProgressDialog() {
        if (m_customProgrssDialog != null) {
            // Clearing the field makes the next show build a new dialog rather than reuse the
            // dismissed one.
            m_customProgrssDialog.dismiss ();
            m_customProgrssDialog = null;
        }
    }

    private int randInt() {

        Random rand = new Random();
        // nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, always four digits.
        int randNum = rand.nextInt (9000) + 1000;

        return randNum;

    }


    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or "" if
     * MD5 is unavailable.
     */
    public String toMD5(String s) {
        MessageDigest digest;
        String str = "";
        try {
            digest = MessageDigest.getInstance ("MD5");
            digest.update (s.getBytes ());
            // Signum 1 keeps the number positive, but toString(16) drops leading zeros; a digest
            // starting with byte 0x0a gives 31 digits, and the loop restores the leading zero to
            // reach 32.
            str = new BigInteger (1, digest.digest ()).toString (16);
            while (str.length () < 32) {
                str = "0" + str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace ();
        }
        return str;
    }


    public String getUnixTime() {
        // Whole seconds since the epoch as a decimal string; the division discards the
        // milliseconds.
        String unix_time = Long.toString(System.currentTimeMillis() / 1000L);
        return unix_time;
    }



}
