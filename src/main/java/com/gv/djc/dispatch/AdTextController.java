/*
 * Drives an AutoTextView that rotates through ad titles. loadAds fetches items through
 * CommentListRequest and shows the first title. Each onTextSwitch from the view advances a shared
 * index, wrapping to zero, and sets the next title. A click opens the item at that index, so it
 * targets the title last set.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garmelor.api.ApiUtils;
import com.gv.djc.model.AdItem;
import com.gv.djc.request.CommentListRequest;
import com.gv.djc.ui.AgreementWebActivity;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.AutoTextView;

import java.util.ArrayList;
import java.util.List;

public class AdTextController {

    private AutoTextView textView;
    private Context context;

    /**
     * Typed as Object, but every entry is cast to AdItem when read. The whole list is replaced on
     * each load.
     */
    private List<Object> items = new ArrayList<Object>();
    private int index = 0;

    public AdTextController(Context context, AutoTextView textView) {
        this.context = context;
        this.textView = textView;

        this.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty before the first load or after an empty result, so clicks do
                // nothing then.
                if (items.size() != 0) {
                    AdItem adItem = (AdItem) items.get(index);
                    // A type-zero item holds a numeric book id. Any other type passes manId to the
                    // web screen in the "url" extra.
                    if (adItem.isTypeZero()) {
                        ApiUtils.openBookDetail(AdTextController.this.context, adItem.getManIdInt());
                    } else {
                        Intent it = new Intent(AdTextController.this.context, AgreementWebActivity.class);
                        it.putExtra("url", adItem.getManId());
                        AppUtils.startActivity(AdTextController.this.context, AgreementWebActivity.class, it);
                    }
                }
            }
        });

        this.textView.setAutoTextViewListener(new AutoTextView.AutoTextViewListener() {
            @Override
            public void onTextSwitch() {
                // The index advances first and then wraps: with 3 items and index 2, it becomes 3,
                // fails the size check and returns to 0.
                index += 1;
                if (items.isEmpty()) {
                    index = 0;
                } else {
                    if (index >= items.size()) {
                        index = 0;
                    }
                    AdItem adItem = (AdItem) items.get(index);
                    AdTextController.this.textView.startSwitchAnimation();
                    AdTextController.this.textView.setText(adItem.getTitle());
                }
            }
        });
    }

    public void loadAds() {
        loadFromServer();
    }

    public void loadFromServer() {
        new CommentListRequest(context, 0, 2, new CommentListRequest.CommentListListener() {
            @Override
            public void onLoaded(List<AdItem> list, int total){
                // The index is reset before the list changes, so a shorter new list cannot leave
                // it past the end.
                index = 0;
                items.clear();
                items.addAll(list);
                if (items.size() > 0) {
                    AdItem adItem = (AdItem) items.get(index);
                    textView.setText(adItem.getTitle());
                }
            }

            @Override
            public void onFinished() {

            }
        }).execute();
    }
}
