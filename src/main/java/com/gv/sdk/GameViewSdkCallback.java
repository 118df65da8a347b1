package com.gv.sdk;

import android.os.Bundle;

/**
 * Result of an SDK login, bind or share: onSucess carries the login Bundle (LoginID, MemberIDN,
 * Token, ...); onFial is a failure, onCancel a cancel by the user.
 */
public interface GameViewSdkCallback {

    public void onSucess(Bundle bundle);

    public void onFial();

    public void onCancel();

}
