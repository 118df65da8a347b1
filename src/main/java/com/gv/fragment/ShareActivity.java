/*
 * Runs one Facebook operation chosen by the launching Intent's "Action" extra (login, link share,
 * photo share or app invite) and reports the outcome through callbacks held by
 * GameViewFacebookSupport before finishing. onCreate sets a mode flag and copies the extras into
 * fields. It then either passes the current unexpired access token straight to
 * fblogincb.onSuccess, or starts a read-permission login that later calls fblogincb. fblogincb
 * branches on the flags: on success it opens the share or invite dialog, and on cancel or error it
 * reports failure. Results from Facebook activities return through onActivityResult into the
 * single CallbackManager, which dispatches them to the callbacks registered on it.
 */
package com.gv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.gv.sdk.GameViewSdkCallback;
import com.gv.sdk.Logger;
import com.gv.utils.FacebookLoginCallback;
import com.gv.utils.GameViewFacebookSupport;
import com.gv.utils.ShareCallBack;

import java.util.Arrays;

import org.json.JSONArray;

public class ShareActivity extends Activity {
	/**
	 * Taken once when the activity is constructed, so the login callback in effect at that moment
	 * is the one that receives results.
	 */
	final FacebookLoginCallback facebookLoginCallback = GameViewFacebookSupport.getFacebookLoginCallback();
	/**
	 * FriendeLike and FriendeNum hold the same string, so a value written under one key is
	 * readable under the other; getFriendeNum writes the friend count under FriendeNum.
	 */
	public static final String FriendeLike = "FriendeNum";
	public static final String FriendeNum = "FriendeNum";
	public static final String onError = "onError";
	public static final String onCancel = "onCancel";
	private static final String TAG = "ShareActivity";
	/**
	 * Created in onCreate; the login, share and invite callbacks are all registered on this one
	 * manager, and onActivityResult feeds it.
	 */
	private CallbackManager callbackManager;
	private AppInviteDialog appInviteDialog;

	/**
	 * Result handler for the login that onCreate starts or skips; each flag is tested separately,
	 * so every branch whose flag is set runs.
	 */
	private FacebookCallback<LoginResult> fblogincb = new FacebookCallback<LoginResult>() {

		@Override
		public void onCancel() {

			// On cancel, each set flag reports false (or onCancel for an invite) to its own
			// callback and finishes.
			if(LoginFlag){
				facebookLoginCallback.callBack(false);
				finish();
			}
			if(shareFlag){
				GameViewFacebookSupport.getShareCallBack().callBack(false);
				finish();
			}
			
			if(InviteFlag){
				GameViewFacebookSupport.getGvFaceCallback().onCancel();
				finish();
			}
			if(sharePhotoFlag){
                GameViewFacebookSupport.getShareCallBack().callBack(false);
                finish();
		     }
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG, "onError");

			if(LoginFlag){
				facebookLoginCallback.callBack(false);
				finish();
			}
			if(shareFlag){
				GameViewFacebookSupport.getShareCallBack().callBack(false);
				finish();
			}
			if(InviteFlag){
				GameViewSdkCallback callback = GameViewFacebookSupport.getGvFaceCallback();
				Bundle bundle = new Bundle();
				bundle.putString(ShareActivity.onError, ShareActivity.onError);
				callback.onFial();
				finish();
			}
			
			if(sharePhotoFlag){
                GameViewFacebookSupport.getShareCallBack().callBack(false);
                finish();
            }
		}

		@Override
		public void onSuccess(LoginResult result) {

			// A plain login reports only true; the token itself is not handed on.
			if(LoginFlag){
				facebookLoginCallback.callBack(true);
				finish();
			}
			if(sharePhotoFlag){
            	
            	// bitmap was decoded in onCreate from the LocationPhoto path;
            	// BitmapFactory.decodeFile returns null when the file cannot be decoded.
            	Log.d(TAG, ""+bitmap);
                final ShareCallBack shareCallBack =GameViewFacebookSupport.getShareCallBack();
			    ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
				// Registered on the shared CallbackManager so the share dialog's activity result
				// reaches this callback through onActivityResult.
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					
					@Override
					public void onSuccess(Sharer.Result shareResult) {
						shareCallBack.callBack(true);
	                    // Only success clears the flag; error and cancel just report false and
	                    // finish.
	                    sharePhotoFlag=false;
						finish();
					}
					
					@Override
					public void onError(FacebookException error) {
						shareCallBack.callBack(false);
						finish();
					}
					
					@Override
					public void onCancel() {
						shareCallBack.callBack(false);
						finish();
					}
				});
				
				SharePhoto photo = new SharePhoto.Builder()
			            .setBitmap(bitmap)
			            .build();
				SharePhotoContent content = new SharePhotoContent.Builder()
             .addPhoto(photo)
             .build();
				
				 // Mode.WEB opens the web share dialog rather than the native app's.
				 shareDialog.show(content, ShareDialog.Mode.WEB);
            }
			if(shareFlag){
				final ShareCallBack shareCallBack =GameViewFacebookSupport.getShareCallBack();
			    ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					
					@Override
					public void onSuccess(Sharer.Result shareResult) {
						shareCallBack.callBack(true);
						shareFlag=false;
						finish();
					}
					
					@Override
					public void onError(FacebookException error) {
						shareCallBack.callBack(false);
						finish();
					}
					
					@Override
					public void onCancel() {
						shareCallBack.callBack(false);
						finish();
					}
				});
				 // name, description, picture and link from the FBShare extras become the link
				 // content's title, description, image URL and content URL.
				 Logger.d("facebook"+faceBookShare.name + faceBookShare.picture + faceBookShare.link + faceBookShare.description);
				 ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(faceBookShare.name)
                        .setContentDescription(faceBookShare.description)
                        .setImageUrl(Uri.parse(faceBookShare.picture))
                        .setContentUrl(Uri.parse(faceBookShare.link))
                        .build();
				 shareDialog.show(linkContent, ShareDialog.Mode.WEB);
			}
			if(InviteFlag){
				final GameViewSdkCallback callback = GameViewFacebookSupport.getGvFaceCallback();
				appInviteDialog = new AppInviteDialog(ShareActivity.this);
				appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

					@Override
					public void onCancel() {
						Log.d(TAG, "onCancel");
					    callback.onCancel();
						finish();
					}

					@Override
					public void onError(FacebookException error) {
						Log.d(TAG, "onCancel");
						callback.onFial();
						finish();
					}

					@Override
					public void onSuccess(AppInviteDialog.Result result) {
						Log.d(TAG, "onSuccess"+result);	
						// A successful invite does not finish here; getFriendeNum finishes after
						// reporting the friend count.
						getFriendeNum(callback);
					}
				});
				AppInviteContent content = new AppInviteContent.Builder()
	            .setApplinkUrl(ApplinkUrl)
	            .setPreviewImageUrl(PreviewImageUrl)
	            .build();
				// The invite dialog is shown only when AppInviteDialog.canShow() reports support.
				if (AppInviteDialog.canShow()) {
		            appInviteDialog.show(ShareActivity.this,content);
		        }
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before the CallbackManager and any login or dialog
		// object is created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		Intent intent = getIntent();
		// Login has its own branch; every other action goes to the else block, which sets a flag
		// from the same extra and then runs the same token check.
		if(intent.getStringExtra("Action").equals("startFbLogin")){
			LoginFlag=true;
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// With a current unexpired token the login is skipped and fblogincb.onSuccess receives
			// that token with its granted and declined permissions; otherwise a login asking for
			// email, public_profile and user_friends is started and fblogincb gets its outcome.
			if (!flag) {
				if (accessToken != null
						&& !accessToken.isExpired()) {
					fblogincb.onSuccess(new LoginResult(
							accessToken,
							accessToken.getPermissions(),
							 accessToken.getDeclinedPermissions()));
				} else {
					LoginManager loginManager = LoginManager.getInstance();
					loginManager.registerCallback(callbackManager, fblogincb);
					loginManager
					.logInWithReadPermissions(this,
							Arrays.asList("email", "public_profile",
									"user_friends"));
				}
			}
		
		}else{
		// Each action check is a separate if, so only the flag matching the extra is set; with an
		// unmatched action no flag is set, and fblogincb then reports nothing and does not finish.
		if(intent.getStringExtra("Action").equals("FBSharePhoto")){
		   sharePhotoFlag=true;
		   bitmap = BitmapFactory.decodeFile(intent.getStringExtra("LocationPhoto"));
		}
		if(intent.getStringExtra("Action").equals("FBShare")){
			shareFlag=true;
			faceBookShare = new FaceBookShare();
			faceBookShare.name = intent.getStringExtra("name");
			faceBookShare.caption = intent.getStringExtra("caption");
			faceBookShare.description = intent.getStringExtra("description");
			faceBookShare.link = intent.getStringExtra("link");
			faceBookShare.picture = intent.getStringExtra("picture");
		}
		if(intent.getStringExtra("Action").equals("FBInvite")){
			InviteFlag=true;
			ApplinkUrl = intent.getStringExtra("ApplinkUrl");
			PreviewImageUrl = intent.getStringExtra("PreviewImageUrl");
		}
		// The same token-or-login step as in the login branch, here leading into the share, photo
		// or invite dialog in fblogincb.onSuccess.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (!flag) {
			if (accessToken != null
					&& !accessToken.isExpired()) {
				fblogincb.onSuccess(new LoginResult(
						accessToken,
						accessToken.getPermissions(),
						 accessToken.getDeclinedPermissions()));
				
			} else {
				LoginManager loginManager = LoginManager.getInstance();
				loginManager.registerCallback(callbackManager, fblogincb);
				loginManager
				.logInWithReadPermissions(this,
						Arrays.asList("email", "public_profile",
								"user_friends"));
			}
		}
     }
	}
	/**
	 * Set by getFriendeNum so the asynchronous Graph callbacks report to the callback the caller
	 * passed in.
	 */
	private GameViewSdkCallback callback;   
	/**
	 * Reports the number of entries in the Graph friends response under FriendeNum, then finishes.
	 * With a live token the request runs at once; otherwise it logs in first, also asking for
	 * user_status, and uses the new token. Example: a 12-entry array yields a bundle with
	 * FriendeNum = 12.
	 */
	public void getFriendeNum(GameViewSdkCallback callback){
       this.callback=callback;
       final AccessToken accessToken = AccessToken.getCurrentAccessToken();
       if (accessToken != null
				&& !accessToken.isExpired()) {
			
			GraphRequest request=GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {

				@Override
				public void onCompleted(JSONArray array, GraphResponse response) {
					Bundle bundle = new Bundle();
                    bundle.putInt(FriendeNum, array.length());	
                    ShareActivity.this.callback.onSucess(bundle);
                    finish();
				}
			});
			request.executeAsync();
			
		} else {
			LoginManager loginManager = LoginManager.getInstance();
			FacebookCallback<LoginResult> fcb =  new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {
					// A cancelled or failed login here reports through GameViewFacebookSupport's
					// callback, not through the field set above.
					GameViewSdkCallback callback = GameViewFacebookSupport.getGvFaceCallback();
					callback.onCancel();
					finish();
				}

				@Override
				public void onError(FacebookException error) {
					GameViewSdkCallback callback = GameViewFacebookSupport.getGvFaceCallback();
					callback.onFial();
					finish();
				}

				@Override
				public void onSuccess(LoginResult result) {

					GraphRequest request=GraphRequest.newMyFriendsRequest(result.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {

						@Override
						public void onCompleted(JSONArray array, GraphResponse response) {
							Bundle bundle = new Bundle();
		                    bundle.putInt(FriendeNum, array.length());	
		                    ShareActivity.this.callback.onSucess(bundle);
		                    finish();
						}
					});
					request.executeAsync();
				}

			};
			loginManager.registerCallback(callbackManager, fcb);
			loginManager.logInWithReadPermissions(this,
					Arrays.asList("email","public_profile",
							"user_friends","user_status"));
		}
		
	}

	/**
	 * Forwards every result to the CallbackManager, which is how login, share and invite outcomes
	 * reach fblogincb and the dialog callbacks; the null check covers a manager not yet created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Invite URLs start as empty strings and are overwritten from the FBInvite extras.
	 */
	private String ApplinkUrl="",PreviewImageUrl="";
	private Bitmap bitmap;
    private FaceBookShare faceBookShare;
    /**
     * Mode flags set in onCreate from the Action extra and read by fblogincb and the share
     * callbacks.
     */
    boolean shareFlag=false,sharePhotoFlag=false,InviteFlag=false,LoginFlag=false;
	/**
	 * Tested as !flag before each token check in onCreate; it starts false.
	 */
	private boolean flag = false;

	/**
	 * Holds the FBShare extras for building ShareLinkContent; toString lists all five fields.
	 */
	private class FaceBookShare {
		String name;
		String caption;
		String description;
		String link;
		String picture;

		@Override
		public String toString() {
			return "FaceBookShare [name=" + name + ", caption=" + caption
					+ ", description=" + description + ", link=" + link
					+ ", picture=" + picture + "]";
		}
		
	}
	
  @Override
  protected void onResume() {
	    super.onResume();
	    // Logs app activation with AppEventsLogger on resume, paired with deactivation in onPause.
	    AppEventsLogger.activateApp(this);
	  }

  @Override
  protected void onPause() {
    super.onPause();
    AppEventsLogger.deactivateApp(this);
  }
}
