/*
 * Wraps the Facebook SDK for the host Activity: the constructor initializes the SDK if needed,
 * creates a CallbackManager and activates app-event logging. The public methods then either call
 * the SDK directly or start ShareActivity with an Intent whose "Action" extra selects invite,
 * photo share, link share or login. Caller callbacks are parked in static fields so ShareActivity
 * can fetch them through the static getters, which means only the latest callback of each kind is
 * kept across all instances. Login results started by like() reach the SDK only if the host
 * forwards its own onActivityResult to this class.
 */
package com.gv.utils;

import android.app.Activity;
import android.content.Intent;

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
import com.facebook.share.widget.LikeView;
import com.gv.bean.FaceBookShare;
import com.gv.fragment.ShareActivity;
import com.gv.sdk.GameViewSdkCallback;

import java.util.Arrays;

import org.json.JSONArray;

public class GameViewFacebookSupport {


    /**
     * Host activity used as the Intent source, as the login caller and as the context source for
     * the no-argument initFbSDK().
     */
    private final Activity mActivity;
    /**
     * Dispatches SDK login results, but it receives them only through onActivityResult below.
     */
    private CallbackManager callbackManager;
    /**
     * Static so ShareActivity, which holds no reference to this instance, can read it via
     * getFacebookLoginCallback(); each startFbLogin call overwrites the previous value.
     */
    private static FacebookLoginCallback facebookLoginCallback;
    /**
     * Shared slot read through getGvFaceCallback(); both FbInvitePublish and getFbLikeNum write
     * it, so the later call wins.
     */
    private static GameViewSdkCallback callback;
    /**
     * Set by both share methods, so a second share started before the first finishes replaces the
     * first caller's callback.
     */
    private static ShareCallBack shareCallBack;
    public final static String FriendeNum = "FriendeNum";
    public final static String FriendeLike = "FriendeNum";
    public final static String onError = "onError";
    public final static String onCancel = "onCancel";

    public static FacebookLoginCallback getFacebookLoginCallback() {
        return facebookLoginCallback;
    }

    /**
     * Initializes the SDK first so activateApp, which needs an initialized SDK, can run; the
     * Activity-taking overload is used because mActivity is not yet assigned at that point.
     */
    public GameViewFacebookSupport(Activity activity) {
        initFbSDK(activity);
        callbackManager = CallbackManager.Factory.create();
        mActivity = activity;
        AppEventsLogger.activateApp(mActivity);
    }

    /**
     * Initializes only when the SDK reports it is not yet initialized, so constructing several
     * instances does not initialize it twice.
     */
    public void initFbSDK(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }

    public static ShareCallBack getShareCallBack() {
        return shareCallBack;
    }

    /**
     * Requests the current user's friend list asynchronously and hands the JSONArray to
     * facebookFriendInfo from the SDK callback; with no token or an expired one nothing is
     * requested and the listener is never called.
     */
    public void getFriendeNum(final FacebookFriendInfo facebookFriendInfo) {
        //get friende num
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {

            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {

                @Override
                public void onCompleted(JSONArray friends, GraphResponse response) {
                    facebookFriendInfo.onResult(friends);
                }
            });

            request.executeAsync();
        }
    }


    public static GameViewSdkCallback getGvFaceCallback() {
        return callback;
    }

    public interface FacebookFriendInfo {
        void onResult(JSONArray friends);
    }

    /**
     * Same check as initFbSDK(Activity), using the stored host activity's application context.
     */
    public void initFbSDK() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        }
    }

    /**
     * Stores gvCallback in the static slot and starts ShareActivity for a result with request code
     * 0, passing the app link, the preview image and Action "FBInvite".
     */
    public void FbInvitePublish(String AppLinkUrl, String PreviewImageUrl, GameViewSdkCallback gvCallback) {
        callback = gvCallback;
        Intent intent = new Intent(mActivity, ShareActivity.class);
        intent.putExtra("ApplinkUrl", AppLinkUrl);
        intent.putExtra("PreviewImageUrl", PreviewImageUrl);
        intent.putExtra("Action", "FBInvite");
        mActivity.startActivityForResult(intent, 0);
    }


    /**
     * Uses startActivity rather than startActivityForResult, so nothing returns to the host; the
     * outcome can only travel through the stored ShareCallBack.
     */
    public void FbSharePublishLocationPhoto(String locationPhoto, ShareCallBack callBack) {
        shareCallBack = callBack;
        Intent intent = new Intent(mActivity, ShareActivity.class);
        intent.putExtra("Action", "FBSharePhoto");
        intent.putExtra("LocationPhoto", locationPhoto);
        mActivity.startActivity(intent);
    }

    /**
     * Copies each non-null field to an extra of the same name, so ShareActivity sees only what the
     * caller supplied; for example, with only link and picture given, the Intent carries link,
     * picture and Action "FBShare".
     */
    public void FbSharePublish(String name, String link, String picture, String description, String caption, ShareCallBack callBack) {

        FaceBookShare params = new FaceBookShare();
        params.setName(name);
        params.setLink(link);
        params.setPicture(picture);
        params.setDescription(description);
        params.setCaption(caption);

        shareCallBack = callBack;
        Intent intent = new Intent(mActivity, ShareActivity.class);
        if (params.name != null) {
            intent.putExtra("name", params.name);
        }
        if (params.caption != null) {
            intent.putExtra("caption", params.caption);
        }
        if (params.description != null) {
            intent.putExtra("description", params.description);
        }
        if (params.link != null) {
            intent.putExtra("link", params.link);
        }
        if (params.picture != null) {
            intent.putExtra("picture", params.picture);
        }
        intent.putExtra("Action", "FBShare");
        mActivity.startActivityForResult(intent, 0);
    }


    /**
     * Only records gvCallback in the shared static slot; no request is made here.
     */
    private void getFbLikeNum(GameViewSdkCallback gvCallback) {
        callback = gvCallback;
    }


    /**
     * Acts only when there is no valid token: it registers a login callback and starts a
     * read-permission login, and on success points the LikeView at likeUrk as an Open Graph
     * object. With a valid token nothing happens, and cancel or error are ignored, so callbackLike
     * is stored only after a successful login.
     */
    public void like(final LikeView lieView, final String likeUrk, final GameViewSdkCallback callbackLike) {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            //register the login callback
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    lieView.setObjectIdAndType(likeUrk, LikeView.ObjectType.OPEN_GRAPH);
                    getFbLikeNum(callbackLike);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
            // The login result returns to mActivity.onActivityResult, which must call this class's
            // onActivityResult for the callback registered above to fire.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile", "user_friends", "invitable_friends", "user_status"));
        }
    }

    /**
     * Login itself runs inside ShareActivity with Action "startFbLogin"; the callback is stored
     * statically for it to pick up, and no result is requested.
     */
    public void startFbLogin(FacebookLoginCallback facebookLoginCallback_) {
        facebookLoginCallback = facebookLoginCallback_;
        Intent intent = new Intent(mActivity, ShareActivity.class);
        intent.putExtra("Action", "startFbLogin");
        mActivity.startActivity(intent);
    }

    /**
     * Feeds the host's activity results to the CallbackManager, which dispatches them to callbacks
     * registered with it, such as the one in like().
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
