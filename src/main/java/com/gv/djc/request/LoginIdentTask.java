/*
 * Posts the given ident string under the key login_ident, together with the user id, to
 * AppUrls.INTEGRAL_SHOP_URL. The ok and error hooks do nothing. When the request completes, onDone
 * passes null plus the inherited params and files to the inherited listener, if one is set.
 */
package com.gv.djc.request;

import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.BaseRequest;

public class LoginIdentTask extends BaseRequest {

    public LoginIdentTask(Context context, int userId, String identString) {
        super(context);
        
        super.setUserId(userId);
        putParam("login_ident", identString);
        super.setPost(true);
    }

    /* (non-Javadoc)
     * @see com.gv.djc.util.BaseRequest#onOk(android.os.Message)
     */
    @Override
    protected void onOk(Message msg) {

    }

    /* (non-Javadoc)
     * @see com.gv.djc.util.BaseRequest#onError(android.os.Message)
     */
    @Override
    protected void onError(Message msg) {

    }

    /* (non-Javadoc)
     * @see com.gv.djc.util.BaseRequest#onDone(android.os.Message)
     */
    @Override
    protected void onDone(Message msg) {
        super.onDone(msg);
        
        // listener, params and files are fields inherited from BaseRequest, and no parsed result
        // is passed, only null.
        if (listener != null) {
            listener.onResult(null, params, files);
        }
    }

    /* (non-Javadoc)
     * @see com.gv.djc.util.BaseRequest#getRequestUrl()
     */
    @Override
    protected String getRequestUrl() throws ApiException {
        super.setUrl(AppUrls.INTEGRAL_SHOP_URL);
        return super.executeRequest();
    }

}
