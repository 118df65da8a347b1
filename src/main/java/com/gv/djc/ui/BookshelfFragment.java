/*
 * Hosts favorites, history and downloads list fragments in one container, switching among them
 * through a radio group while animating an arrow beside the chosen button and updating the title.
 * One delete checkbox and the `checked` flag carry edit mode: child selection listeners and the
 * checkbox listener both set `checked` and call notifyCheckChanged, which forwards it only to the
 * child named by currentTab. onActivityCreated must run showFavorTab before setupTabListeners,
 * because moveIndicator animates from selectedTab, which showFavorTab sets. Tracker callbacks that
 * swap the favor button background are registered at most once per instance.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.CallbackRegistry;

public class BookshelfFragment extends BaseFragment {

    /**
     * Reassigned for every tab switch; each transaction is committed straight away and never
     * reused.
     */
    private FragmentTransaction transaction;

    private RadioGroup tabGroup;
    /**
     * Button the arrow currently points at; moveIndicator reads it as the start of its animation.
     */
    private RadioButton selectedTab = null;
    private RadioButton favorBtn;
    private RadioButton historyBtn;
    private RadioButton downloadBtn;
    private ImageView arrowImg;
    private TextView titleView;
    private CheckBox deleteCheckBox;
    /**
     * Tab indices stored in currentTab; notifyCheckChanged switches on the literals 0, 1 and 2,
     * which must stay equal to these values.
     */
    private static int FAVOR_TAB = 0;
    private static int HISTORY_TAB = 1;
    private static int DOWNLOAD_TAB = 2;
    /**
     * Children are created lazily on first display and then reused, so each gets its selection or
     * edit-mode listener exactly once.
     */
    private FavorFragment favorFragment = null;
    private HistoryFragment historyFragment = null;
    private DownloadFragment downloadFragment = null;
    private int currentTab = 0;
    /**
     * Edit-mode flag, kept in step with deleteCheckBox and pushed to the visible child by
     * notifyCheckChanged.
     */
    private boolean checked = false;

    /**
     * Set after the tracker callbacks are registered, so recreating the view on the same instance
     * does not register them again.
     */
    protected boolean initialized;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragmentbookself, container, false);

        setPageName("FragmentBookSelf");

        tabGroup = (RadioGroup) v.findViewById(R.id.bs_menu_group);
        favorBtn = (RadioButton) v.findViewById(R.id.favor_btn);
        historyBtn = (RadioButton) v.findViewById(R.id.history_btn);
        downloadBtn = (RadioButton) v.findViewById(R.id.download_btn);
        arrowImg = (ImageView) v.findViewById(R.id.bs_arrow_img);

        deleteCheckBox = (CheckBox) v.findViewById(R.id.bs_delete_checkbox);

        titleView = (TextView) v.findViewById(R.id.bs_title_name);


        if(!initialized) {

            // STATE_LOCAL switches the favor button to favor_checkbox_new and STATE_REMOTE back to
            // favor_checkbox; the callbacks read the favorBtn field, so they act on the button
            // bound by the latest onCreateView.
            CollectManager.tracker.register(CollectManager.STATE_LOCAL, new CallbackRegistry.Callback() {
                @Override
                public void onCallback(Object param) {

                    favorBtn.setBackgroundResource(R.drawable.favor_checkbox_new);

                }
            }, null);

            CollectManager.tracker.register(CollectManager.STATE_REMOTE, new CallbackRegistry.Callback() {
                @Override
                public void onCallback(Object param) {

                    favorBtn.setBackgroundResource(R.drawable.favor_checkbox);

                }
            }, null);

            initialized=true;

        }
        
        return v;
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: showFavorTab sets selectedTab before any tab-change listener can call
        // moveIndicator.
        showFavorTab();
        setupTabListeners();
    }

    /**
     * Initial state: favorites shown, arrow nudged into place, title set; the favor fragment is
     * created with the same selection listener the tab listener uses, so whichever runs first owns
     * the instance.
     */
    private void showFavorTab() {
        transaction = getFragmentManager().beginTransaction();
        if (favorFragment == null) {
            favorFragment = new FavorFragment();
            favorFragment.setSelectionListener(new FavorFragment.SelectionListener() {
                @Override
                public void onSelectionChanged(boolean selected) {
                    deleteCheckBox.setChecked(selected);
                    BookshelfFragment.this.checked = selected;
                    notifyCheckChanged();
                }
            });
        }
        transaction.replace(R.id.bs_fragmentcontainer, favorFragment);
        transaction.commit();

        // Moves the arrow from a 0 to a 15 pixel downward offset over 100 ms; fillAfter keeps it
        // at 15 afterwards.
        TranslateAnimation rta2 = new TranslateAnimation(0, 0, 0, 15);
        rta2.setDuration(100);
        rta2.setFillAfter(true);
        arrowImg.startAnimation(rta2);

        selectedTab = favorBtn;

        currentTab = FAVOR_TAB;

        titleView.setText(R.string.bookselfTitle_Favor);
    }

    /**
     * Once setupTabListeners has run, unchecking the box fires its listener, which sets checked to
     * false and notifies the current child; nothing happens if it was already unchecked.
     */
    public void clearSelection() {
        deleteCheckBox.setChecked(false);
    }

    /**
     * Acts only in edit mode; it sets checked and notifies explicitly, so the child leaves edit
     * mode even if the checkbox listener is not attached yet.
     */
    public void cancelEdit() {
        if (isChecked()) {
            clearSelection();
            checked = false;
            notifyCheckChanged();
        }
    }

    protected boolean isChecked() {
        return checked;
    }

    /**
     * A child that has not been created yet is skipped; it picks up the state the next time a
     * listener fires.
     */
    protected void notifyCheckChanged() {
        switch (currentTab) {
            case 0:
                if (favorFragment != null) {
                    favorFragment.setEditMode(checked);
                }
                break;
            case 1:
                if (historyFragment != null) {
                    historyFragment.setEditMode(checked);
                }
                break;
            case 2:
                if (downloadFragment != null) {
                    downloadFragment.setEditMode(checked);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the bookshelf main tab is reselected, only the favorites list is refreshed, and only if
     * it is the visible child.
     */
    public void onMainTabSelected(int tab) {
        switch (tab) {
            case R.id.tab_bookshelfLayout:
                // Reload the favor list only while the favor tab is shown.
                if (currentTab == 0 && favorFragment != null) {
                    favorFragment.reloadFirstPage();
                }
                break;
            default:
                break;
        }
    }

    public void setupTabListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.favor_btn:

                        if (favorFragment == null) {
                            favorFragment = new FavorFragment();
                            favorFragment.setSelectionListener(new FavorFragment.SelectionListener() {
                                @Override
                                public void onSelectionChanged(boolean selected) {
                                    deleteCheckBox.setChecked(selected);
                                    BookshelfFragment.this.checked = selected;
                                    notifyCheckChanged();
                                }
                            });
                        }

                        // The same replace-and-commit pattern is used for every tab: the container
                        // always holds exactly the selected child.
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.bs_fragmentcontainer, favorFragment);
                        transaction.commit();
                        moveIndicator(favorBtn);
                        // currentTab still names the previous tab here, so if the box was checked,
                        // the notification from unchecking it takes the previous child out of edit
                        // mode.
                        clearSelection();

                        currentTab = FAVOR_TAB;

                        titleView.setText(R.string.bookselfTitle_Favor);

                        break;

                    case R.id.history_btn:

                        // History uses an edit-mode listener rather than a selection listener, but
                        // it updates the checkbox and flag in the same way.
                        if (historyFragment == null) {
                            historyFragment = new HistoryFragment();
                            historyFragment.setEditModeListener(new HistoryFragment.EditModeListener() {
                                @Override
                                public void onEditModeChanged(boolean editMode) {
                                    deleteCheckBox.setChecked(editMode);
                                    BookshelfFragment.this.checked = editMode;
                                    notifyCheckChanged();
                                }
                            });
                        }

                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.bs_fragmentcontainer, historyFragment);
                        transaction.commit();

                        moveIndicator(historyBtn);
                        clearSelection();

                        currentTab = HISTORY_TAB;

                        titleView.setText(R.string.bookselfTitle_History);

                        break;

                    case R.id.download_btn:

                        // Download children report selection changes the same way as favorites do.
                        if (downloadFragment == null) {
                            downloadFragment = new DownloadFragment();
                            downloadFragment.setSelectionListener(new DownloadFragment.SelectionListener() {
                                @Override
                                public void onSelectionChanged(boolean selected) {
                                    deleteCheckBox.setChecked(selected);
                                    BookshelfFragment.this.checked = selected;
                                    notifyCheckChanged();
                                }
                            });
                        }

                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.bs_fragmentcontainer, downloadFragment);
                        transaction.commit();

                        moveIndicator(downloadBtn);
                        clearSelection();

                        currentTab = DOWNLOAD_TAB;

                        titleView.setText(R.string.bookselfTitle_DownLoad);

                        break;
                    default:
                        break;
                }
            }
        });

        // Covers both user taps and programmatic setChecked calls: either way, checked follows the
        // box and the visible child is told.
        deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                notifyCheckChanged();
            }
        });
    }

    /**
     * Computes each button's vertical centre minus half the arrow height; for example, with the
     * old button at top 0, the new one at top 100, both 100 high, and the arrow 20 high, fromY = 0
     * + 50 - 10 = 40 and toY = 100 + 50 - 10 = 140.
     */
    private void moveIndicator(RadioButton btn) {
        int fromY = selectedTab.getTop() + selectedTab.getHeight() / 2 - arrowImg.getHeight() / 2;
        int toY = btn.getTop() + btn.getHeight() / 2 - arrowImg.getHeight() / 2;
        // The offsets are relative to the arrow's layout position, which never changes; only the
        // animated offset, held by fillAfter, moves it.
        TranslateAnimation rta2 = new TranslateAnimation(0, 0, fromY, toY);
        rta2.setDuration(100);
        rta2.setFillAfter(true);
        arrowImg.startAnimation(rta2);

        selectedTab = btn;
    }

}
