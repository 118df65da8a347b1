/*
 * Connects a SortListBase to a TextView by passing every text change to three abstract hooks.
 * While filterEnabled is true, each onTextChanged also runs applyFilter on the new text. The super
 * constructor builds and sorts the items, and may call refreshAdapter, before bindTextView runs,
 * so getTextView() is still null during that first refresh.
 */
package com.gv.djc.sortlist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.List;

public abstract class TextViewSortList<TTextView extends TextView> extends SortListBase {

    protected TTextView textView;
    
    /**
     * Subclasses switch this from their query hooks; AutoCompleteSortList starts with it off.
     */
    protected boolean filterEnabled = true;

    public TextViewSortList(Context context, TTextView view, List<SortItem> data) {
        super(context, data);
        bindTextView(view);
    }
    
    public TextViewSortList(Context context, TTextView view, String[] data) {
        super(context, data);
        bindTextView(view);
    }
    
    public TextViewSortList(Context context, TTextView view, int resId) {
        super(context, resId);
        bindTextView(view);
    }
    
    /**
     * Called from each constructor; the view must not be null, since a listener is added to it
     * without a check.
     */
    protected void bindTextView(TTextView view){
        textView = view;
        
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hook runs before filterEnabled is read, so a hook that changes filtering
                // affects this same change.
                TextViewSortList.this.onTextChanged(textView, s, start, before, count);
                if ( filterEnabled ) {
                    applyFilter(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TextViewSortList.this.onBeforeTextChanged( textView, s, start, count, after );
            }
            @Override
            public void afterTextChanged(Editable s) {
                TextViewSortList.this.onAfterTextChanged( textView, s );
            }
        });
    }
    
    protected abstract void onAfterTextChanged( TTextView view, Editable s );

    protected abstract void onTextChanged( TTextView view, CharSequence s, int start, int before, int count );

    protected abstract void onBeforeTextChanged( TTextView view, CharSequence s, int start, int count, int after );

    public void setFilterEnabled( boolean enabled ) {
        filterEnabled = enabled;
    }
    
    public TTextView getTextView() {
        return textView;
    }
}
