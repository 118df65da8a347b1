/*
 * Updates a network indicator ImageView, supplied in the constructor, whenever a connectivity
 * broadcast arrives, using the mobile and Wi-Fi connection states.
 */
package com.gv.djc.qcRead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.gv.app.R;
import com.gv.djc.util.BitmapUtils2;

public class NetworkStateReceiver extends BroadcastReceiver {
	
	private ImageView networkIcon;
	private Context context;

	public NetworkStateReceiver(ImageView readNetworkState, Context context) {
		this.networkIcon = readNetworkState;
		this.context = context;
	}

	/**
	 * Acts only when both mobile and Wi-Fi info are available. With neither connected the icon is
	 * hidden; mobile alone shows read_shuju; Wi-Fi, alone or with mobile, shows read_wifi. Each
	 * change decodes the bitmap again through BitmapUtils2.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//得到ConnectivityManager对象
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			//监听手机的网络和WIFI
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(mobileInfo!=null&&wifiInfo!=null){
					//判断isConnected
					if((mobileInfo.isConnected()==false&&wifiInfo.isConnected()==false)){
						//两个都没连接
						networkIcon.setVisibility(View.GONE);
						
					}else if((mobileInfo.isConnected()==true&&wifiInfo.isConnected()==false)){
						//如果使用数据
						networkIcon.setVisibility(View.VISIBLE);
						Bitmap readShuju = BitmapUtils2.readBitmap(context, R.drawable.read_shuju);
						networkIcon.setImageBitmap(readShuju);
					}else if((mobileInfo.isConnected()==false&&wifiInfo.isConnected()==true)){
						//如果使用WIFI
						networkIcon.setVisibility(View.VISIBLE);
						Bitmap readWifi = BitmapUtils2.readBitmap(context, R.drawable.read_wifi);
						networkIcon.setImageBitmap(readWifi);
					}else{
						//如果两个也都使用
						networkIcon.setVisibility(View.VISIBLE);
						Bitmap readWifi = BitmapUtils2.readBitmap(context, R.drawable.read_wifi);
						networkIcon.setImageBitmap(readWifi);
					}
			}
		
	}

}
