/*
 * Fragment with no content: onCreateView returns what the base Fragment returns, which is null,
 * and onActivityResult only passes results on to the parent.
 */
package com.gv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GooglePayFragment extends Fragment {

    public GooglePayFragment(){

    }


    /**
     * Factory that attaches an empty Bundle, in the same way as the other fragments.
     */
    public static GooglePayFragment newInstance(){
        Bundle args = new Bundle();
        GooglePayFragment fragment = new GooglePayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }
}
