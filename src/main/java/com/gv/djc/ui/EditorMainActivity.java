/*
 * Runs a comic editor of up to MAX_PAGES pages in a ViewPager. Each page is a ViewGroup holding
 * either a DrawView over one image or a TemplateEditorView of polygon cells that take images, with
 * EditorTextView text boxes added on top. Pages are first built from the intent: picked image
 * paths, draft page keys read through DbManager, template point lists, or a built-in one-cell
 * template. Later pages come from results returned by the photo picker, camera, template list and
 * material library. The shared `pages` list drives the pager adapter, the toolbar state in
 * refreshPageState, rendering, draft saving and export, while `saved` and `draftSaved` decide what
 * the exit prompt does. Saving and export first attach unlaid-out pages to the root layout, then
 * walk every page's children on an AsyncTask, writing bitmaps to files and text and bitmap records
 * to the database (drafts) or to lists passed to the completion screen.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.R;
import com.gv.djc.adapter.ImageStripAdapter;
import com.garmelor.api.DbManager;
import com.gv.djc.editor.DragZoomImageView;
import com.gv.djc.editor.DrawView;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.editor.EditorTextView;
import com.gv.djc.editor.TemplateEditorView;
import com.gv.djc.editor.entry.BubbleInfo;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.EditorDraftText;
import com.gv.djc.editor.entry.PolygonImage;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.ChooserDialog;
import com.gv.djc.widget.ListDialog;
import com.gv.djc.widget.LoadingDialog;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 漫画编辑器
 * 草稿模式（1）：根据保存的草稿进行编辑
 *
 */
public class EditorMainActivity extends BaseActivity {
    /**
     * Also passed to setPageName in onCreate as this screen's page name.
     */
    private static final String TAG = "MainEditorActivity";

    // 请求码
    public static final int REQUEST_PICK_GALLERY = 0; // 图库选取（模板块）
    /**
     * REQUEST_PICK_GALLERY (0) and REQUEST_CAPTURE (1) also serve as sourceType values for the
     * "opened with picked images" and "opened from drafts" entry modes. Types 2 and 3 are compared
     * as bare numbers for the template and default-template modes.
     */
    public static final int REQUEST_CAPTURE = 1; // 拍照（模板块）
    public static final int REQUEST_PICK_PHOTO = 2; // 选择图片（单图）
    public static final int REQUEST_CAPTURE_PHOTO = 3; // 拍照（单图）
    public static final int REQUEST_TEMPLATE = 4; // 选择模板（单模板）
    public static final int REQUEST_EXTRA = 5;
    /**
     * A result with this code puts only the first returned path into the selected template cell.
     */
    public static final int REQUEST_PICK_PATHS = 6; // 选取图片路径（模板块）
    public static final int REQUEST_MATERIAL = 7; // 选择图片资料（多图）

    /**
     * The add-page button and the loops that create image pages stop at this count.
     * openMaterialPicker passes the remaining room, so with 6 pages the picker gets maxSize 3.
     */
    private static final int MAX_PAGES = 9; // 最多9页

    private View headView;
    private TextView titleText;
    private View backButton;
    private CheckBox eraserToggle;
    private View undoButton;
    private CheckBox addTextToggle;
    private CheckBox dialogToggle;
    private CheckBox sizeToggle;
    private View sizePlusButton;
    private View sizeMinusButton;
    private View sizeLayout;
    private View addPageButton;
    private View deleteButton;
    private ViewPager pager;
    private TextView pageCountText;
    private View danmaEditLayout;
    protected PromptDialog deleteDialog;
    private ImageView addTemplateButton;
    private ImageView addPaintButton;
    private ImageView addCameraButton;
    private EditText danmaEdit;
    private View saveButton;
    /**
     * Created in initViews before any page is loaded. Its getCurrentGroup is how the toolbar
     * handlers find the page on screen.
     */
    private EditorPagerAdapter pageAdapter;
    private List<BubbleInfo> bubbleItems;
    private ImageStripAdapter bubbleAdapter;
    private RecyclerView bubbleList;
    /**
     * Mirrors the pager position and changes only in onPageSelected. It chooses which page
     * refreshPageState and applyImageToShape work on, and which page keeps its bitmaps after
     * saving, exporting and rendering.
     */
    private int currentPage = 0;
    /**
     * Ordered list of page views shared by the adapter (getCount, instantiateItem), saving, export
     * and rendering. Index i here is page i everywhere, including in generated file names and IDs.
     */
    private List<ViewGroup> pages;
    protected PromptDialog exitDialog;
    // 当前选中的颜色索引
    protected int selectedColor;

    // 当前选中的文本框
    private EditorTextView focusedTextBox;
    /**
     * Assigned in initFromIntent. It is used for the draft-count check, for loading draft pages
     * and for writing and deleting draft records.
     */
    private DbManager dm;

    /**
     * 根布局
     */
    private FrameLayout rootLayout;
    // 当前选中的模板块索引位置
    private int selectedModuleIndex;
    // 当前选中的模板块
    private PolygonImage selectedModule;
    private ListDialog templateDialog;
    // 草稿保存路径
    private String savePath;
    // 发布文件保存路径
    private String publishPath;
    /**
     * Guards completeEditing against starting a second export while one is running. It is cleared
     * in the export task's onPostExecute.
     */
    private boolean completing;

    /**
     * Set by the button that opened the material picker: false from the add-material button, true
     * from the image chooser. onNewIntent reads it later to decide between adding pages and
     * filling the selected template cell. Because the flag is read only when a result arrives,
     * setting it after the launch call still takes effect.
     */
    private boolean appendMode;

    /**
     * Holds the camera output file between launchCamera and the matching onActivityResult case. It
     * is set to null after a single-photo page is added.
     */
    private Uri cameraUri;
    /**
     * Toggled by the exit dialog's show and dismiss callbacks. onCancel reads it to decide whether
     * cancelling should close the editor.
     */
    private boolean exitPending;
    private View addMaterialButton;
    /**
     * Key of the draft being edited, empty for a fresh session. When non-empty it marks the editor
     * as saved at start and exempts it from the draft-count limit. It also names the old draft
     * that deleteDraftFiles removes.
     */
    private String saveKey;
    private boolean blankStart;
    /**
     * True only while the text dialog was opened by the add-text toggle. Confirm then creates a
     * new text box instead of changing focusedTextBox, and both dialog buttons reset the flag.
     */
    private boolean editingNew = false;
    private EditorFileUtil fileHelper;
    private TextLoadingDialog savingDialog;
    // 发布目录标识
    private String publishKey;
    /**
     * Filled by exportPages with records pointing into the publish directory, then passed as the
     * "edts" and "edbs" extras to the completion screen. Both lists are cleared at the start of
     * each export.
     */
    private ArrayList<EditorDraftText> textDrafts;
    private ArrayList<DraftInfo> bitmapDrafts;
    // 编辑进入源
    private int sourceType;
    /**
     * Millisecond timestamp taken once per activity instance. It names the new draft directory and
     * prefixes every draft record ID, so repeated saves in one session write into the same
     * directory.
     */
    private String draftId;
    // 是否已保存状态
    private boolean saved;
    // 草稿保存状态
    private boolean draftSaved;
    // 草稿写入是否出错
    private boolean draftWriteFailed;
    // 草稿数量是否达到上限
    private boolean draftFull;

    // 传入的图片路径或草稿页面标识
    private List<String> paths;
    /**
     * Point lists from the "points" extra, used only when sourceType is 2. Values are fractions of
     * the template view's size, which scaleShapes turns into pixels.
     */
    private ArrayList<ArrayList<PointF>> shapePoints;
    private String srcUrl;
    private LoadingDialog loadingDialog;
    private String themeName;
    private String themeImage;

    // 颜色选择
    protected int[] colorValues = new int[5];
    /**
     * colorButtons, colorMarks and colorValues are parallel arrays indexed 0 to 4. selectColor
     * works with that index, and the index, not the colorValues entry, is what is passed to
     * setTextWithColor.
     */
    protected View[] colorButtons = new View[5];
    protected View[] colorMarks = new View[5];
    protected int previousColor;
    private String themeId;
    private View addPhotoLayout;
    private View completeButton;
    private View nextButton;
    private View prevButton;

    /**
     * The order matters: initFromIntent creates dm, fileHelper and the pages list that initViews
     * and the loaders use, and checkDraftLimit runs last because it disables saveButton, which
     * initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(TAG);
        setContentView(R.layout.activity_editor_main);
        initFromIntent();
        initViews();
        startLoad();
        checkDraftLimit();
    }

    private void checkDraftLimit() {
        // With 12 or more stored drafts and no saveKey, the editor is full and Save is disabled.
        // For example, 12 drafts while editing an existing draft (saveKey set) is not full,
        // because re-saving replaces that draft.
        draftFull = dm.getEditorDraftPaths().size() >= 12 && TextUtils.isEmpty(saveKey);
        if (draftFull) {
            AppUtils.showToast(this, getString(R.string.draft_full));
            saveButton.setEnabled(false);
        }
    }

    /**
     * 获取传入的数据
     */
    private void initFromIntent() {
        // Pulls every entry-mode input from the intent. Three fields depend on it: sourceType
        // picks how loadPages builds pages, paths holds image paths or draft page keys, and
        // saveKey marks an existing draft.
        dm = AppUtils.getAppState(this).getDbManager();
        fileHelper = new EditorFileUtil(this);
        Intent intent = getIntent();
        themeId = getIntent().getStringExtra("themeId");
        themeName = getIntent().getStringExtra("themeName");
        themeImage = getIntent().getStringExtra("themeImage");
        sourceType = intent.getIntExtra("type", 0);
        paths = intent.getStringArrayListExtra("paths");
        srcUrl = intent.getStringExtra("srcUrl");
        shapePoints = (ArrayList<ArrayList<PointF>>) intent.getExtras().getSerializable("points");
        // Taken from the clock here rather than from the intent, so even an edited draft is
        // written to a new directory when saved.
        draftId = String.valueOf(System.currentTimeMillis());
        saveKey = intent.getStringExtra("saveKey");
        blankStart = intent.getBooleanExtra("isBlank", false);
        // An existing draft opened unchanged needs no exit prompt, so it starts as saved.
        if (!TextUtils.isEmpty(saveKey)) {
            saved = true;
        }
        textDrafts = new ArrayList<EditorDraftText>();
        bitmapDrafts = new ArrayList<DraftInfo>();
        pages = new ArrayList<ViewGroup>();
    }

    /**
     * Handles a new intent delivered to this running activity with "paths" and an optional
     * "srcUrl". It uses the same append-or-add choice that appendMode records for the material
     * picker.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        List<String> paths = intent.getStringArrayListExtra("paths");
        String srcUrl = intent.getStringExtra("srcUrl");
        // Nothing to do when no paths arrive, so the pages and the current cell stay as they are.
        if (paths == null || paths.size() == 0) return;
        if (!appendMode) { // 新增多页
            for (int i = 0; i < paths.size(); i++) {
                // Each path gets srcUrl as a prefix when one is given. For example, srcUrl "base/"
                // and path "a.png" become "base/a.png", and a null or empty srcUrl leaves the path
                // unchanged.
                String path = (TextUtils.isEmpty(srcUrl) ? "" : srcUrl) + paths.get(i);
                ViewGroup page = (ViewGroup) View.inflate(this, R.layout.layout_editor_tuya, null);
                setupImagePage(page, path, null);
                pages.add(page);
                // The cap counts the pages already present. With 7 pages and 5 incoming paths only
                // 2 are added before the loop stops at 9.
                if (pages.size() == MAX_PAGES) {
                    break;
                }
            }
            pageAdapter.notifyDataSetChanged();
            // Jumps to the last page added and refreshes the counter and toolbar for it.
            pager.setCurrentItem(pages.size() - 1);
            refreshPageState();
        } else { // 追加操作
            applyImageToShape((TextUtils.isEmpty(srcUrl) ? "" : srcUrl) + paths.get(0));
        }
    }

    // 加载页面
    private void loadPages() {
        // Cleared first so that a reload rebuilds the list instead of adding to it.
        pages.clear();
        // Picked-image mode gives one drawing page per path, up to MAX_PAGES. paths may have been
        // replaced by the resolved list from loadInBackground.
        if (sourceType == REQUEST_PICK_GALLERY) { // 直接选图进入
            if (this.paths == null) {
                return;
            }
            for (int i = 0; i < paths.size(); i++) {
                ViewGroup page = (ViewGroup) View.inflate(this, R.layout.layout_editor_tuya, null);
                setupImagePage(page, paths.get(i), null); // 描绘界面
                pages.add(page);
                if (pages.size() == MAX_PAGES) {
                    break; // 最多9项
                }
            }
        } else if (sourceType == REQUEST_CAPTURE) { // 草稿箱进入
            // Draft mode: each entry in paths is a page key whose bitmap and text records are read
            // from the database.
            if (this.paths == null || paths.size() == 0) {
                return;
            }
            for (int i = 0; i < paths.size(); i++) {
                String pageKey = paths.get(i); // 页面唯一标识
                // For each page key, the bitmap records decide the page kind and the text records
                // become the page's text boxes.
                List<DraftInfo> edbs = dm.getEditorDraftBitmaps(pageKey); // 画笔信息
                List<EditorDraftText> edts = dm.getEditorDraftTexts(pageKey); // 文本框信息
                ViewGroup page = null;
                if (edbs != null && edbs.size() > 0) {
                    // Choice of page kind: a single record whose type is not 1 rebuilds a drawing
                    // page with its saved transform. A single record of type 1, or two or more
                    // records, rebuilds a template page with one cell per record.
                    if (edbs.size() == 1 && edbs.get(0).getType() != 1) {
                        // 描绘界面，只有一项并且不是模板块类型
                        DraftInfo draftInfo = edbs.get(0);
                        page = (ViewGroup) View.inflate(this, R.layout.layout_editor_tuya, null);
                        setupImagePage(page, draftInfo.getFilePath(), draftInfo.getTransform());
                    } else if (edbs.size() > 1 || edbs.size() == 1 && edbs.get(0).getType() == 1) {
                        // 模板界面
                        page = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_editor_template, null);
                        setupTemplatePage(edbs, page);
                    }
                    // Text boxes are added after the canvas, so they sit above it in child order.
                    // bindTextBox gives each one the same delete, edit and focus handling as a
                    // newly added box.
                    for (EditorDraftText ets : edts) {
                        EditorTextView editorTextView = new EditorTextView(this);
                        bindTextBox(page, editorTextView);
                        editorTextView.setDraft(ets);
                        page.addView(editorTextView);
                    }
                    // Only keys with at least one bitmap record produce a page. A key with text
                    // records but no bitmap records is skipped along with its text.
                    pages.add(page);
                }
            }
        } else if (sourceType == 2) { // 选择模板进入
            // Template mode builds one template page from the intent's relative points without
            // scrolling, because the adapter is notified just below.
            addTemplatePage(shapePoints, false);
        } else if (sourceType == 3) { // 默认模板
            addTemplatePage(defaultShapes(), false);
        }
        // Tells the pager the list was rebuilt. With POSITION_NONE from getItemPosition this
        // re-instantiates every page.
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        refreshPageState();
        // In default-template mode the first path is also applied to the selected cell here. The
        // first-cell load inside addTemplatePage's pre-draw handler covers the case where shapes
        // do not exist yet.
        if (sourceType == 3 && paths != null && paths.size() > 0) {
            applyImageToShape(paths.get(0));
        }
    }

    /**
     * 开始加载页面
     */
    private void startLoad() {
        // 控制显示加载对话框
        if (sourceType == REQUEST_PICK_GALLERY || sourceType == REQUEST_CAPTURE || sourceType == 3) {
            // Types 0, 1 and 3 may need file or database work first, so they load off the main
            // thread behind a loading dialog. Type 2 builds its page directly.
            loadInBackground();
        } else {
            loadPages();
        }
    }

    // 默认模板
    private ArrayList<ArrayList<PointF>> defaultShapes() {
        // One four-point rectangle in fractions of the template view's size, ordered top-left,
        // top-right, bottom-right, bottom-left. On a 1000×1000 view scaleShapes turns its corners
        // into about (72, 48) and (928, 952).
        ArrayList<ArrayList<PointF>> shapes = new ArrayList<ArrayList<PointF>>();
        ArrayList<PointF> points = new ArrayList<PointF>();
        PointF topLeftPoint = new PointF(0.072222225f, 0.048148148f);
        PointF topRightPoint = new PointF(0.92777777f, 0.048148148f);
        PointF bottomRightPoint = new PointF(0.92777777f, 0.95185184f);
        PointF bottomLeftPoint = new PointF(0.072222225f, 0.95185184f);
        points.add(topLeftPoint);
        points.add(topRightPoint);
        points.add(bottomRightPoint);
        points.add(bottomLeftPoint);
        shapes.add(points);
        return shapes;
    }

    // 后台加载
    private void loadInBackground() {
        // Resolves picked image paths (modes 0 and 3) or reads draft page keys (mode 1) in the
        // background. The page views themselves are built in onPostExecute on the main thread.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> result = new ArrayList<String>();
                // Each path is joined with srcUrl and resolved through EditorFileUtil, and empty
                // results are dropped. If every path resolves empty, the list comes back empty and
                // the original paths are kept.
                if (sourceType == REQUEST_PICK_GALLERY || sourceType == 3) {
                    if (paths == null) {
                        return result;
                    }
                    for (String path : paths) {
                        String pathName = EditorFileUtil.resolveImagePath((TextUtils.isEmpty(srcUrl) ? "" : srcUrl) + path);
                        if (!TextUtils.isEmpty(pathName)) {
                            result.add(pathName);
                        }
                    }
                } else if (sourceType == REQUEST_CAPTURE) {
                    // 加载图片索引
                    EditorMainActivity.this.paths = dm.getEditorDraftBitmapPaths(EditorMainActivity.this.saveKey);
                }
                // In draft mode the keys go straight into paths and an empty list is returned, so
                // onPostExecute keeps them instead of overwriting them.
                return result;
            }

            @Override
            protected void onPostExecute(List<String> loadedPaths) {
                // Only a non-empty resolved list replaces paths. loadPages then builds the pages
                // and the loading dialog is handed its delayed finish.
                if (loadedPaths != null && loadedPaths.size() > 0) {
                    EditorMainActivity.this.paths = loadedPaths;
                }
                loadPages();
                hideLoading();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 显示加载对话框
                showLoading();
            }
        }.execute();
    }

    /**
     * One LoadingDialog is created lazily and reused by the initial load and by image loading into
     * template cells. Its back handler only dismisses the dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, true, false);
            loadingDialog.setBackListener(new LoadingDialog.BackListener() {
                @Override
                public void onBack() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
        loadingDialog.show();
    }

    /**
     * Calls advanceProgressDelayed instead of dismissing directly, and only when the dialog is
     * showing. This assumes showLoading has already created the dialog.
     */
    private void hideLoading() {
        // 关闭加载对话框
        if (loadingDialog.isShowing()) {
            loadingDialog.advanceProgressDelayed();
        }
    }

    // 设置界面
    private void setupImagePage(ViewGroup page, String path, String transform) {
        // Sets up a drawing page: the image is loaded into the page's DrawView, a saved transform
        // string (drafts only) is restored, and the undo button follows the canvas's undo state.
        DrawView drawView = (DrawView) page.findViewById(R.id.editorView);
        drawView.setBitmap(path);
        if (!TextUtils.isEmpty(transform)) { // 编辑进入设置
            drawView.setMatrix(transform);
        }
        drawView.setOnCanUndoListener(new DrawView.CanUndoListener() {
            public void onCanUndoChanged(boolean canUndo) {
                undoButton.setEnabled(canUndo);
            }
        });
    }

    // 设置模板界面
    private void setupTemplatePage(List<DraftInfo> edbs, ViewGroup page) {
        // Rebuilds template cells from draft records. Each PolygonImage gets its stored points,
        // its image file and its transform values, in record order.
        final List<PolygonImage> scaledShapes = new ArrayList<PolygonImage>();
        for (DraftInfo edb : edbs) {
            PolygonImage shape = new PolygonImage();
            shape.parsePoints(edb.getPoints());
            shape.loadFile(edb.getFilePath());
            shape.setTransformValues(edb.getTransform());
            scaledShapes.add(shape);
        }
        final TemplateEditorView templateView = (TemplateEditorView) page.findViewById(R.id.templateView);
        // The shapes are set once more on the first pre-draw, after the view has been measured.
        // The drawn flag makes later frames skip this, and returning true lets every draw go
        // ahead.
        templateView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    boolean drawn = false;
                    @Override
                    public boolean onPreDraw() {
                        if (!drawn) {
                            templateView.setShapes(scaledShapes);
                            drawn = true;
                        }
                        return true;
                    }
                });
        // Also set immediately, so the view holds its shapes before the first frame.
        templateView.setShapes(scaledShapes);
        bindTemplateListeners(templateView);
    }

    /**
     * Finds and wires every toolbar control, the text dialog, the color buttons, the bubble strip
     * and the pager. Handlers look up the current page through pageAdapter.getCurrentGroup, so
     * they act on whatever page is on screen.
     */
    private void initViews() {
        // The guide overlay is hidden for good after the first tap, through the app-state flag
        // checked just below.
        View mask = findViewById(R.id.ll_editor_mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                AppUtils.getAppState(EditorMainActivity.this).markMaskShown();
            }
        });
        if (AppUtils.getAppState(this).isMaskShown()) {
            mask.setVisibility(View.GONE);
        } else {
            mask.setVisibility(View.VISIBLE);
        }
        headView = findViewById(R.id.cartoon_book_head);
        // 设置标题
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(R.string.title_editor_doujin);  //设置对应的标题名称

        /**
         * 添加页码
         */
        pageCountText = (TextView) findViewById(R.id.tv_editor_count);

        /**
         * 设置返回按钮
         */
        backButton = findViewById(R.id.back_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExit();
            }
        });

        /**
         * 设置翻页器
         */
        pager = (ViewPager) findViewById(R.id.vp_editor_images);
        pageAdapter = new EditorPagerAdapter(this);
        // Only onPageSelected matters: it syncs currentPage and refreshes the counter, the arrows
        // and the canvas tools for the new page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position; // 当前页码
                refreshPageState(); // 刷新页面状态
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // 左右翻页
        prevButton = findViewById(R.id.iv_editor_pre);
        prevButton.setOnClickListener(new View.OnClickListener() {
            // 页面左翻（前一页）
            @Override
            public void onClick(View v) {
                // The arrows move one page. refreshPageState hides the previous arrow on the first
                // page and the next arrow on the last.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextButton = findViewById(R.id.iv_editor_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            // 页面右翻（下一页）
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        pager.setAdapter(pageAdapter);

        /**
         * 设置橡皮开关
         */
        eraserToggle = (CheckBox) findViewById(R.id.btn_eraser);
        // Switches the current page's canvas between eraser and pen. When the current page has no
        // DrawView nothing changes, and saved is left alone.
        eraserToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 设置画笔模式
                ViewGroup page = pageAdapter.getCurrentGroup();
                DrawView drawView = getImageView(page);
                if (drawView != null) {
                    if (isChecked) {
                        drawView.setEraserMode();
                    } else {
                        drawView.setPenMode();
                    }
                    saved = false;
                }
            }
        });

        /**
         * 设置撤销按钮
         */
        undoButton = findViewById(R.id.btn_undo);
        // Undoes the last step on every DrawView child of the current page and marks the work
        // unsaved.
        undoButton.setOnClickListener(new View.OnClickListener() {
            // 点击撤销
            @Override
            public void onClick(View v) {
                // 如果当前页存在画布，撤销操作
                ViewGroup page = pageAdapter.getCurrentGroup();
                if (page != null) {
                    for (int i = 0; i < page.getChildCount(); i++) {
                        View child = page.getChildAt(i);
                        if (child instanceof DrawView) {
                            ((DrawView) child).undo();
                            saved = false;
                        }
                    }
                }
            }
        });

        /**
         * 设置气泡控制按钮
         */
        dialogToggle = (CheckBox) findViewById(R.id.btn_control_dialog);
        // Opening the bubble strip hides the add-photo and text-size panels, so only one bottom
        // panel is visible at a time.
        dialogToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addPhotoLayout.setVisibility(View.INVISIBLE);
                sizeLayout.setVisibility(View.INVISIBLE); // 关闭大小控制
                bubbleList.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        sizeLayout = findViewById(R.id.layout_control_text_size);
        addPhotoLayout = findViewById(R.id.layout_add_photo);
        addMaterialButton = addPhotoLayout.findViewById(R.id.iv_add_material);
        // Opens the material picker to add whole pages. appendMode false makes onNewIntent add
        // pages rather than fill a cell.
        addMaterialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoLayout.setVisibility(View.INVISIBLE);
                openMaterialPicker();
                appendMode = false;
            }
        });
        addTemplateButton = (ImageView) addPhotoLayout.findViewById(R.id.iv_add_template);
        // Template list result arrives as REQUEST_TEMPLATE and becomes a new template page.
        addTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoLayout.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(EditorMainActivity.this, TemplateListActivity.class);
                intent.putExtra("isNeedRequest", true);
                startActivityForResult(intent, REQUEST_TEMPLATE);
            }
        });
        addPaintButton = (ImageView) addPhotoLayout.findViewById(R.id.iv_add_paint);
        // Single-image picks come back as REQUEST_PICK_PHOTO and each becomes a new drawing page.
        addPaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoLayout.setVisibility(View.INVISIBLE);
                pickPhoto(REQUEST_PICK_PHOTO);
            }
        });
        addCameraButton = (ImageView) addPhotoLayout.findViewById(R.id.iv_add_camera);
        addCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotoLayout.setVisibility(View.INVISIBLE);
                launchCamera(REQUEST_CAPTURE_PHOTO);
            }
        });

        /**
         * 设置字号控制开关
         */
        sizeToggle = (CheckBox) findViewById(R.id.btn_control_size);
        // The size panel replaces the add-photo panel and the bubble strip while it is checked.
        sizeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 控制字体变化
                addPhotoLayout.setVisibility(View.GONE);
                bubbleList.setVisibility(View.INVISIBLE); // 关闭气泡栏
                sizeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        /**
         * 设置字号变大
         */
        sizePlusButton = sizeLayout.findViewById(R.id.btn_size_plus);
        // The plus and minus buttons resize only the text box that currently holds focus. With no
        // focused box they do nothing.
        sizePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorTextView textView = getFocusedText();
                if (textView != null) {
                    textView.setTextSize(true);
                    saved = false;
                }
            }
        });

        /**
         * 设置字号变小
         */
        sizeMinusButton = sizeLayout.findViewById(R.id.btn_size_minus);
        sizeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorTextView textView = getFocusedText();
                if (textView != null) {
                    textView.setTextSize(false);
                    saved = false;
                }
            }
        });

        /**
         * 设置添加页按钮
         */
        addPageButton = findViewById(R.id.iv_editor_add);
        // At MAX_PAGES a toast reports the limit. Otherwise the click is forwarded to the
        // add-template button, so adding a page means choosing a template.
        addPageButton.setOnClickListener(new View.OnClickListener() {
            // 点击添加
            @Override
            public void onClick(View v) {
                if (pages.size() >= MAX_PAGES) {
                    // 页数达到上限
                    Toast.makeText(EditorMainActivity.this, getString(R.string.max_edit) + MAX_PAGES + getString(R.string.piece), Toast.LENGTH_LONG).show();
                } else {
                    // 启动添加页面
                    addTemplateButton.performClick();
                }
            }
        });

        /**
         * 设置删除页按钮
         */
        deleteButton = findViewById(R.id.iv_editor_delete);
        // Asks for confirmation first. An empty editor opens no dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            // 点击删除
            @Override
            public void onClick(View v) {
                deleteCurrentPage();
            }
        });

        /**
         * 设置字幕编辑对话框
         */
        danmaEditLayout = findViewById(R.id.danma_edit_layout);
        // A tap on the dialog's backdrop closes it without applying the text.
        danmaEditLayout.setOnClickListener(new View.OnClickListener() {
            // 点击任意关闭对话框
            @Override
            public void onClick(View v) {
                danmaEditLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        });

        danmaEdit = (EditText) danmaEditLayout.findViewById(R.id.danma_edit);
        View confirmButton = danmaEditLayout.findViewById(R.id.confirm_btn);

        /* 初始化颜色选择按钮 */
        initColorButtons();
        // Confirm either creates a new text box on the current page (editingNew) or rewrites the
        // text and color index of the box that opened the dialog. Focus goes back to that box, so
        // the size and bubble controls stay enabled.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            // 点击确定按钮
            @Override
            public void onClick(View v) {
                hideKeyboard();
                addTextToggle.setChecked(false);
                danmaEditLayout.setVisibility(View.INVISIBLE);
                // A new box goes onto the page the pager shows now, which can differ from the page
                // where the toggle was checked if the user swiped in between.
                if (editingNew) { // 添加新字幕
                    ViewGroup page = pageAdapter.getCurrentGroup();
                    addTextBox(page, danmaEdit.getText().toString());
                } else if (focusedTextBox != null) {
                    // 设置文本
                    focusedTextBox.setTextWithColor(danmaEdit.getText().toString(), selectedColor);
                    focusedTextBox.requestFocus();
                    focusedTextBox.requestFocusFromTouch();
                    saved = false;
                }
                editingNew = false;
            }
        });
        View closeButton = danmaEditLayout.findViewById(R.id.close_btn);
        // Cancel unlocks the box being edited and returns focus to it without changing its text.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                addTextToggle.setChecked(false);
                danmaEditLayout.setVisibility(View.INVISIBLE);
                // 取消编辑
                if (focusedTextBox != null) {
                    focusedTextBox.setLockFocus(false);
                    focusedTextBox.requestFocus();
                    focusedTextBox.requestFocusFromTouch();
                }
                editingNew = false;
            }
        });

        /**
         * 设置添加文字
         */
        addTextToggle = (CheckBox) findViewById(R.id.btn_add_textview);
        // Opens the empty text dialog with the first color selected. The click does nothing while
        // the dialog is already visible.
        addTextToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出输入框
                if (danmaEditLayout.getVisibility() != View.VISIBLE) {
                    danmaEditLayout.setVisibility(View.VISIBLE);
                    selectColor(0);
                    danmaEdit.requestFocus(); // 获取焦点
                    danmaEdit.requestFocusFromTouch();
                    danmaEdit.setText("");
                    editingNew = true;
                }
            }
        });

        /**
         * 设置保存草稿
         */
        saveButton = findViewById(R.id.editor_save);
        // Saves without closing. Passing false keeps the old draft under saveKey and stays in the
        // editor.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft(false);
            }
        });

        /**
         * 设置完成编辑
         */
        completeButton = findViewById(R.id.tv_editor_main_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the pager first, so any focused text box loses focus before the
                // pages are rendered.
                pager.requestFocus();
                completeEditing();
            }
        });

        /**
         * 设置气泡面板
         */
        bubbleList = (RecyclerView) findViewById(R.id.recycle_bubble);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bubbleList.setLayoutManager(manager);
        // The adapter and applyBubble share this list, so a clicked position maps straight to its
        // BubbleInfo.
        bubbleItems = buildBubbleList();
        bubbleAdapter = new ImageStripAdapter(bubbleItems);
        bubbleAdapter.setOnItemClickListener(new ImageStripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                applyBubble(position);
            }
        });
        bubbleList.setAdapter(bubbleAdapter);

        /**
         * 隐藏左右翻页按钮
         */
        if (pages.size() <= 1) {
            // At this point no pages are loaded yet, so both arrows start hidden until
            // refreshPageState runs.
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
        }

        /**
         * 根布局
         */
        rootLayout = (FrameLayout) findViewById(R.id.fl_editor_main);
    }

    /**
     * Fills the three parallel color arrays with five buttons, marks and colors. Both color
     * indices start at -1, so the first selectColor(0) always shows a mark.
     */
    private void initColorButtons() {
        ColorButtonListener colorButtonListener = new ColorButtonListener();
        Resources res = getResources();
        colorButtons[0] = findViewById(R.id.color_btn1);
        colorMarks[0] = findViewById(R.id.color_k1);
        colorValues[0] = res.getColor(R.color.white);
        colorButtons[0].setOnClickListener(colorButtonListener);

        colorButtons[1] = findViewById(R.id.color_btn2);
        colorMarks[1] = findViewById(R.id.color_k2);
        colorValues[1] = res.getColor(R.color.blue_danmu);
        colorButtons[1].setOnClickListener(colorButtonListener);

        colorButtons[2] = findViewById(R.id.color_btn3);
        colorMarks[2] = findViewById(R.id.color_k3);
        colorValues[2] = res.getColor(R.color.gree_danmu);
        colorButtons[2].setOnClickListener(colorButtonListener);

        colorButtons[3] = findViewById(R.id.color_btn4);
        colorMarks[3] = findViewById(R.id.color_k4);
        colorValues[3] = res.getColor(R.color.yellow_danmu);
        colorButtons[3].setOnClickListener(colorButtonListener);

        colorButtons[4] = findViewById(R.id.color_btn5);
        colorMarks[4] = findViewById(R.id.color_k5);
        colorValues[4] = res.getColor(R.color.red_danmu);
        colorButtons[4].setOnClickListener(colorButtonListener);

        previousColor = -1;
        selectedColor = -1;
    }

    /**
     * Selecting the index that is already selected does nothing. Otherwise only that index's mark
     * is shown. For example, selectColor(2) shows mark 2 and hides marks 0, 1, 3 and 4.
     */
    protected void selectColor(int index) {
        if (selectedColor != index) {
            selectedColor = index;
            int count = colorMarks.length;
            for (int i = 0; i < count; i++) {
                // 设置选中标记
                colorMarks[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Maps the five button IDs to indices 0 to 4. Other IDs fall through and change nothing.
     */
    protected class ColorButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.color_btn1:
                    selectColor(0);
                    break;
                case R.id.color_btn2:
                    selectColor(1);
                    break;
                case R.id.color_btn3:
                    selectColor(2);
                    break;
                case R.id.color_btn4:
                    selectColor(3);
                    break;
                case R.id.color_btn5:
                    selectColor(4);
                    break;
            }
        }
    }

    // 删除页
    private void deleteCurrentPage() {
        // Builds the confirmation dialog once and reuses it. The listener checks the page count
        // again because pages may change between building and confirming.
        if (pages.size() == 0) {
            // 当前为空页
            return;
        }
        // 显示删除对话框
        if (deleteDialog == null) {
            deleteDialog = new PromptDialog(this, true);
            Resources res = getResources();
            String message = getString(R.string.delete_current_page);
            deleteDialog.setMessage(message);
            String confirmText = res.getString(R.string.yes);
            deleteDialog.setConfirmText(confirmText);
            String cancelText = res.getString(R.string.no);
            deleteDialog.setCancelText(cancelText);
            deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
                @Override
                public void onCancel(PromptDialog dialog) {
                }

                @Override
                public void onConfirm(PromptDialog dialog) {
                    // 确定删除
                    if (pages.size() > 0) {
                        // Removes the page the adapter last set as primary, not an index, so the
                        // removed page is the one on screen. POSITION_NONE then makes the pager
                        // rebuild from the shortened list.
                        pages.remove(pageAdapter.getCurrentGroup());
                        pageAdapter.notifyDataSetChanged();
                        refreshPageState();
                        Toast.makeText(EditorMainActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        saved = false;
                    }
                }

                @Override
                public void onShow(PromptDialog dialog) {
                }

                @Override
                public void onDismiss(PromptDialog dialog) {
                }
            });
        }
        deleteDialog.show();
    }

    // 刷新页面状态
    private void refreshPageState() {
        // 刷新页码数字
        if (pages.size() == 0) {
            // An empty editor shows "0/0" with both arrows hidden.
            pageCountText.setText("0/0");
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            // The counter is 1-based. For example, currentPage 0 of 3 shows "1/3", hides the
            // previous arrow and shows the next one, while currentPage 2 of 3 shows "3/3" with the
            // next arrow hidden.
            pageCountText.setText((currentPage + 1) + "/" + pages.size());
            // 刷新左右按钮状态
            prevButton.setVisibility(currentPage == 0 ? View.INVISIBLE : View.VISIBLE);
            nextButton.setVisibility(currentPage == pages.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        // 刷新绘图状态
        DrawView drawView = getPageView(currentPage);
        // When the current page has a canvas, its history is redrawn, the pen is restored and the
        // eraser toggle unchecked, and undo follows canUndo. Other pages' canvases get clearBitmap
        // from destroyItem, saving and rendering.
        if (drawView != null) {
            drawView.redrawHistory(true);
            drawView.setPenMode();
            eraserToggle.setChecked(false);
            undoButton.setEnabled(drawView.canUndo());
        } else {
            undoButton.setEnabled(false);
        }
        // The eraser and add-text toggles are enabled only when the current page has a DrawView.
        // Template pages count as well, since TemplateEditorView is found by the same DrawView
        // lookup.
        eraserToggle.setEnabled(drawView != null);
        addTextToggle.setEnabled(drawView != null);
    }

    // 应用气泡
    private void applyBubble(int position) {
        // A bubble can be applied only to the text box that has focus. Without one, a toast asks
        // the user to select a box.
        EditorTextView textView = getFocusedText();
        if (textView == null) {
            Toast.makeText(this, R.string.selete_text_box, Toast.LENGTH_SHORT).show();
        } else {
            // 设置气泡
            textView.setBubble(bubbleItems.get(position));
            saved = false;
        }
    }

    // 初始化气泡列表
    private List<BubbleInfo> buildBubbleList() {
        // Eleven bubbles in strip order. Only the first is marked as the default, and each call
        // converts its pixel text area into fractions of its base size.
        ArrayList<BubbleInfo> infos = new ArrayList<BubbleInfo>();
        // 默认气泡
        BubbleInfo bubbleInfo = new BubbleInfo();
        bubbleInfo.setDefault(true);
        addBubble(infos, bubbleInfo, new PointF(32, 32), 526, 340, 592, 402, R.mipmap.bubble0, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(32, 32), 526, 340, 592, 402, R.mipmap.bubble1, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(74, 124), 520, 293, 737, 532, R.mipmap.bubble2, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(198, 208), 380, 160, 774, 561, R.mipmap.bubble3, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(83, 162), 605, 309, 850, 642, R.mipmap.bubble4, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(37, 56), 230, 128, 364, 241, R.mipmap.bubble5, 0.6f);
        addBubble(infos, new BubbleInfo(), new PointF(106, 86), 406, 248, 587, 429, R.mipmap.bubble6, 0.4f);
        addBubble(infos, new BubbleInfo(), new PointF(83, 92), 404, 256, 598, 543, R.mipmap.bubble7, 0.4f);
        addBubble(infos, new BubbleInfo(), new PointF(99, 143), 561, 311, 774, 629, R.mipmap.bubble8, 0.3f);
        addBubble(infos, new BubbleInfo(), new PointF(102, 94), 426, 283, 652, 517, R.mipmap.bubble9, 0.4f);
        addBubble(infos, new BubbleInfo(), new PointF(86, 104), 500, 297, 756, 512, R.mipmap.bubble10, 0.4f);
        return infos;
    }

    // 初始化气泡文字区域的四个角（按素材原宽高归一化）
    private void addBubble(List<BubbleInfo> infos, BubbleInfo info, PointF leftTop,
                           int width, int height, int baseWidth, int baseHeight, int imageRes, float slimRate) {
        // Both arguments are replaced with fresh objects when null. A replaced list is local,
        // though, so entries added to it reach no caller.
        if (info == null) {
            info = new BubbleInfo();
        }
        if (infos == null) {
            infos = new ArrayList<BubbleInfo>();
        }
        info.setImageRes(imageRes);
        // Corners are divided by the base size to give fractions. For bubble1, with left-top (32,
        // 32), area 526×340 and base 592×402, top-left is (32/592, 32/402) ≈ (0.054, 0.080) and
        // bottom-right is (558/592, 372/402) ≈ (0.943, 0.925).
        info.setTopLeft(new PointF(leftTop.x / baseWidth, leftTop.y / baseHeight));
        info.setTopRight(new PointF((leftTop.x + width) / baseWidth, leftTop.y / baseHeight));
        info.setBottomRight(new PointF((leftTop.x + width) / baseWidth, (leftTop.y + height) / baseHeight));
        info.setBottomLeft(new PointF(leftTop.x / baseWidth, (leftTop.y + height) / baseHeight));
        // The last argument is stored unchanged as the bubble's scale.
        info.setScale(slimRate);
        infos.add(info);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 添加新的模板页面
    private void addTemplatePage(final ArrayList<ArrayList<PointF>> prs, boolean addAndScroll) {
        // A null or empty point list adds no page.
        if (prs == null || prs.size() == 0) {
            return;
        }
        final ViewGroup templatePage = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_editor_template, null);
        final TemplateEditorView templateView = (TemplateEditorView) templatePage.findViewById(R.id.templateView);
        // Cells are scaled on the first pre-draw because scaleShapes needs the view's measured
        // size, which is 0 before layout.
        templateView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean drawn = false;

            @Override
            public boolean onPreDraw() {
                if (!drawn) {
                    int height = templateView.getMeasuredHeight();
                    int width = templateView.getMeasuredWidth();
                    List<PolygonImage> scaledShapes = scaleShapes(prs, height, width);
                    // In default-template mode the first cell is selected and loaded with the
                    // first image. paths is then set to null so a later pre-draw or reload cannot
                    // load it again.
                    if (sourceType == 3 && paths != null && paths.size() > 0) {
                        if (scaledShapes != null && scaledShapes.size() > 0) {
                            PolygonImage shape = scaledShapes.get(0);
                            selectedModule = shape;
                            shape.loadFile(paths.get(0));
                            paths = null;
                        }
                    }
                    templateView.setShapes(scaledShapes);
                    drawn = true;
                }
                return true;
            }
        });
        // Wires undo and cell clicks before the page exists in the list, so the page works as soon
        // as the pager shows it.
        bindTemplateListeners(templateView);
        // 添加模板页
        pages.add(templatePage);
        // With addAndScroll the pager is notified and moves to the new last page. loadPages passes
        // false because it notifies the adapter itself after building every page.
        if (addAndScroll) {
            pageAdapter.notifyDataSetChanged();
            // 切换到新页面
            pager.setCurrentItem(pages.size() - 1);
            refreshPageState();
        }
    }

    /**
     * Every template cell action records the cell's index and object first. Later image results
     * and menu actions go to that cell through selectedModuleIndex and selectedModule.
     */
    private void bindTemplateListeners(final TemplateEditorView templateView) {
        templateView.setOnCanUndoListener(new DrawView.CanUndoListener() {
            @Override
            public void onCanUndoChanged(boolean canUndo) {
                // 刷新撤销控件状态
                undoButton.setEnabled(canUndo);
            }
        });
        // Tapping a cell goes straight to the image source chooser.
        templateView.setOnModuleClickListener(new TemplateEditorView.ClickListener() {
            @Override
            public void onClick(int index, PolygonImage shape) {
                selectedModuleIndex = index;
                selectedModule = shape;
                // 选择图片
                showImageChooser();
            }
        });
        // The more button and a long press both open the same cell menu.
        templateView.setOnModuleMoreClickListener(new TemplateEditorView.MoreClickListener() {
            @Override
            public void onMoreClick(int index, PolygonImage shape) {
                // 打开编辑菜单
                selectedModuleIndex = index;
                selectedModule = shape;
                showTemplateMenu();
            }
        });
        templateView.setOnModuleLongClickListener(new TemplateEditorView.LongClickListener() {
            @Override
            public void onLongClick(View view, int index, PolygonImage shape) {
                // 打开编辑菜单
                selectedModuleIndex = index;
                selectedModule = shape;
                showTemplateMenu();
            }
        });
        // Takes focus so that no text box keeps it, which disables the size and bubble controls
        // through their focus handlers.
        templateView.requestFocus();
        templateView.requestFocusFromTouch();
    }

    private void showTemplateMenu() {
        // The menu items are index-mapped: 0 opens the large single-cell editor, 1 picks an image
        // and 2 clears the cell by applying an empty path.
        final String[] items = getResources().getStringArray(R.array.editor_template_dialog_content);
        if (templateDialog == null) {
            templateDialog = new ListDialog(this, items, new ListDialog.ListDialogListener() {
                @Override
                public void onItemSelected(int index) {
                    switch (index) {
                        case 0: // 显示大图
                            showSingleModuleEditor();
                            break;
                        case 1: // 添加图片
                            showImageChooser();
                            break;
                        case 2: // 删除图片
                            applyImageToShape("");
                            break;
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            templateDialog.setTitle(getString(R.string.editor_template_dialog_title));
        }
        // For an empty cell, indices 0 and 2 get blank labels, leaving "select photo" at index 1
        // and cancel at index 3. Picking a blank label still runs its case, but
        // showSingleModuleEditor returns early for a cell with no bitmap.
        if (selectedModule.getBitmap() == null) {
            templateDialog.setItems(new String[]{"",
                    getString(R.string.select_photo),
                    "",
                    getString(R.string.cancel)});
        } else {
            templateDialog.setItems(items);
        }
        templateDialog.show();
    }

    /**
     * Inflates a drawing page for one image, appends it, and moves the pager to it so the counter
     * and tools refresh for the new page.
     */
    private void addImagePage(String path) {
        ViewGroup imagePage = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_editor_tuya, null);
        setupImagePage(imagePage, path, null);
        pages.add(imagePage);
        pageAdapter.notifyDataSetChanged();
        pager.setCurrentItem(pages.size() - 1); // 跳转最后一页
        refreshPageState();
    }

    // 打开分模块编辑对话框
    @SuppressWarnings("deprecation")
    private void showSingleModuleEditor() {
        // Only a selected cell that has an image can be edited at full size.
        if (selectedModule == null || selectedModule.getBitmap() == null) {
            return;
        }
        ViewGroup dialogPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.editor_template_single_view, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup covers the whole display. The title bar and the drag-zoom view are then sized
        // to the cell's view width and height.
        final PopupWindow popWindow = new PopupWindow(dialogPanel, dm.widthPixels, dm.heightPixels);
        // 设置图片编辑界面
        DragZoomImageView dragZoomView = (DragZoomImageView) dialogPanel.findViewById(R.id.drag_zoom_view);
        View titleView = dialogPanel.findViewById(R.id.cartoon_book_head); // 标题栏
        // 确认按钮
        View confirmButton = dialogPanel.findViewById(R.id.editor_edit_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            // 点击关闭预览
            @Override
            public void onClick(View v) {
                // On confirm only the edited cell of the current page's template is redrawn, using
                // the index recorded when the cell was chosen.
                TemplateEditorView templateView = getTemplateView(pageAdapter.getCurrentGroup());
                if (templateView != null) {
                    templateView.refreshShape(selectedModuleIndex); // 刷新分块
                }
                popWindow.dismiss();
            }
        });
        // The title bar takes the same width as the cell, so both line up in the popup.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int) selectedModule.getViewWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        LinearLayout.LayoutParams pvParams = new LinearLayout.LayoutParams((int) selectedModule.getViewWidth(), (int) selectedModule.getViewHeight());
        dragZoomView.setLayoutParams(pvParams);
        dragZoomView.setShape(selectedModule);
        // A y offset of minus the header's height places the popup's top level with the header's
        // top.
        popWindow.showAsDropDown(headView, 0, -headView.getHeight());
    }

    /**
     * Choice 0 is the camera, 1 the gallery and 2 the material library. All three results end in
     * applyImageToShape for the selected cell, and choice 2 sets appendMode for onNewIntent.
     */
    private void showImageChooser() {
        new ChooserDialog(this, R.style.EditorChooseImageDialog, new ChooserDialog.ChooserDialogListener() {
            @Override
            public void onChoose(int which) {
                if (which == 1) { // 选择图片
                    pickPhoto(REQUEST_PICK_GALLERY);
                } else if (which == 0) { // 拍摄照片
                    launchCamera(REQUEST_CAPTURE);
                } else if (which == 2) {  //素材图片
                    openMaterialPicker();
                    appendMode = true;
                }
            }
        }).show();
    }

    /**
     * 打开素材库
     */
    private void openMaterialPicker() {
        // maxSize is the number of pages left before MAX_PAGES. For example, 4 pages give 5.
        Intent intent1 = new Intent(this, ColleaguesMaterialActivity.class);
        intent1.putExtra("maxSize", MAX_PAGES - pages.size());
        intent1.putExtra("isNeedRequest", true);
        startActivityForResult(intent1, REQUEST_MATERIAL);
    }

    // 打开相机
    private void launchCamera(int requestCode) {
        // When no output URI can be created (storage not mounted) the camera is not launched. The
        // requestCode tells onActivityResult whether the photo fills a cell or becomes a page.
        Uri uri = createCameraUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    // 获取拍摄照片的地址
    private Uri createCameraUri() {
        // Builds a file URI in AppConstants.CAMERA_DIR and creates the folder if needed. The file
        // is named "photo_camera_" plus a yyyyMMddHHmmss timestamp and ".jpg", and the URI is kept
        // in cameraUri for the result handler.
        Uri uri = null;
        String state = Environment.getExternalStorageState();// 获取SDCard的状态
        String cameraPath = AppConstants.CAMERA_DIR; // 拍摄照片的指定存放文件夹
        if (state.equals(Environment.MEDIA_MOUNTED)) { // 判断SDCard是否插入且在挂载状态
            File path = new File(cameraPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // 把时间戳拼接成文件的名称
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String nowTime = sDateFormat.format(new Date());
            String tempPath = cameraPath + "photo_camera_" + nowTime + ".jpg";
            cameraUri = Uri.fromFile(new File(tempPath));
            uri = cameraUri;
        } else {
            // 没有SDCard,显示提示
            AppUtils.showToast(this, "无法保存编辑的照片，请检查SD卡是否挂载");
        }
        return uri;
    }

    /**
     * Wraps the gallery pick in a system chooser. The result arrives in onActivityResult under the
     * given request code.
     */
    private void pickPhoto(int requestPick) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), requestPick);
    }

    // 显示图片在当前选中的模块上
    private void applyImageToShape(String path) {
        // 显示图片在模板中
        DrawView drawView = getPageView(currentPage);
        // Acts only when the current page holds a TemplateEditorView. On a drawing page the path
        // is ignored and saved stays unchanged. The loading dialog shows while the cell image
        // loads.
        if (drawView != null && drawView instanceof TemplateEditorView) {
            ((TemplateEditorView) drawView).setShapeImage(selectedModuleIndex, path, new TemplateEditorView.LoadCallback() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }
            });
            saved = false;
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or camera leaves everything
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery and camera results for a template cell are both converted to a file path
                // before filling selectedModuleIndex.
                case REQUEST_PICK_GALLERY:  //图库模板
                    // 从相册选择图片
                    Uri uri = data.getData();
                    String path = EditorFileUtil.getPathFromUri(this, uri);
                    applyImageToShape(path); // 选择图片添加
                    break;
                case REQUEST_CAPTURE:  //拍照模板
                    // 直接使用相机
                    if (cameraUri != null) {
                        applyImageToShape(EditorFileUtil.getPathFromUri(this, cameraUri));
                    }
                    break;
                // A returned template becomes a new page and the pager moves to it.
                case REQUEST_TEMPLATE:  //选择模板  返回时候加载多块点位
                    ArrayList<ArrayList<PointF>> shapes = (ArrayList<ArrayList<PointF>>) data.getExtras().getSerializable("points");
                    addTemplatePage(shapes, true); //加载模板
                    saved = false;
                    break;
                case REQUEST_PICK_PATHS:
                    List<String> paths = data.getStringArrayListExtra("paths");
                    if (paths != null && paths.size() > 0) {
                        applyImageToShape(paths.get(0));
                    }
                    break;
                // Each material path is prefixed with srcUrl and becomes a drawing page, stopping
                // at MAX_PAGES. The pager then moves to the last page.
                case REQUEST_MATERIAL:  //图片添加到原有基础上
                    ArrayList<String> directories = data.getStringArrayListExtra("paths");
                    String baseUrl = data.getStringExtra("srcUrl");
                    for (int i = 0; i < directories.size(); i++) {
                        String pathName = baseUrl + directories.get(i);
                        ViewGroup imagePage = (ViewGroup) View.inflate(this, R.layout.layout_editor_tuya, null);
                        setupImagePage(imagePage, pathName, null);
                        pages.add(imagePage);
                        if (pages.size() == MAX_PAGES) {
                            break;
                        }
                    }
                    pageAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(pages.size() - 1);
                    refreshPageState();
                    break;
                // Single-photo results add a page only when the URI resolves to a non-empty path.
                case REQUEST_PICK_PHOTO:  //相册添加
                    // 从相册选择图片
                    Uri uriP = data.getData();
                    String pathP = EditorFileUtil.getPathFromUri(this, uriP);
                    if (!TextUtils.isEmpty(pathP)) {
                        addImagePage(pathP);
                        saved = false;
                    }
                    break;
                case REQUEST_CAPTURE_PHOTO:
                    // 直接使用相机
                    if (cameraUri != null) {
                        String pathC = EditorFileUtil.getPathFromUri(this, cameraUri);
                        if (!TextUtils.isEmpty(pathC)) {
                            addImagePage(pathC);
                            // cameraUri is cleared only after a page is added, so a path that
                            // fails to resolve leaves it set.
                            cameraUri = null;
                            saved = false;
                        }
                    }
                    break;
            }
        }
    }

    // 使用模板区域缩放模块
    private List<PolygonImage> scaleShapes(ArrayList<ArrayList<PointF>> prs, int height, int width) {
        // Turns fractional points into pixel points rounded to whole numbers. Note the argument
        // order is height then width.
        List<PolygonImage> shapes = new ArrayList<PolygonImage>();
        for (ArrayList<PointF> pointFs : prs) {
            PolygonImage shape = new PolygonImage();
            List<PointF> scaledPoints = new ArrayList<PointF>();
            for (PointF f : pointFs) {
                // For example, a point (0.5, 0.25) on an 800-wide, 600-high view becomes (400,
                // 150).
                scaledPoints.add(new PointF(Math.round(f.x * width), Math.round(f.y * height)));
            }
            shape.setPoints(scaledPoints);
            shapes.add(shape);
        }
        return shapes;
    }

    // 保存草稿
    private void saveDrafts() {
        // Writes this session's draft into the directory named by draftId. The name stored for the
        // old saveKey draft is copied to it together with themeId.
        EditorFileUtil.createDraftDir(draftId);
        // 新保存路径
        savePath = EditorFileUtil.getDraftDir(draftId);
        String name = dm.getEditorDraftName(saveKey);
        // 保存草稿标签名称
        dm.saveEditorDraftName(savePath, name, themeId);
        /**
         * 页码格式化为两位，用于生成ID
         */
        DecimalFormat format = new DecimalFormat("00");
        // Each page is written on its own. An IOException sets draftWriteFailed and moves on to
        // the next page.
        for (int i = 0; i < pages.size(); i++) { // 第i页
            try {
                ViewGroup page = pages.get(i);
                /**
                 * 保存小封面
                 */
                if (i == 0) {
                    // Only page 0 is rendered as the draft cover, saved as "0" + draftId + ".d",
                    // after which the bitmap is recycled.
                    Bitmap bitmap = renderPage(i);
                    if (bitmap != null) {
                        EditorFileUtil.saveBitmap(savePath , i + draftId + ".d", bitmap);
                        bitmap.recycle();
                    }
                }
                /**
                 * 保存该页草稿
                 */
                String pageKey = savePath + File.separator + i + ".d";
                // The page key is savePath/i.d. Old records under that key are deleted first, so
                // saving again in the same session replaces rather than duplicates them.
                dm.deleteEditorDraftBitmap(pageKey);
                dm.deleteEditorDraftText(pageKey);
                for (int j = 0; j < page.getChildCount(); j++) {
                    View view = page.getChildAt(j);
                    // 如果该视图为文本框
                    if (view instanceof EditorTextView) {
                        // The text ID is draftId, the two-digit page number and the child index.
                        // For example, page 3, child 1 gives draftId + "031".
                        String textId = draftId + format.format(i) + j;
                        EditorDraftText text = ((EditorTextView) view).getEditorDraftsText();
                        text.setFilePath(pageKey);
                        text.setId(textId);
                        dm.saveEditorDraftText(text);
                    }
                    // 如果该视图是画布
                    if (view instanceof DrawView) {
                        // Every bitmap a canvas reports is written as i_k.d beside the page key,
                        // with ID draftId + two-digit page + k. For example, page 0 with two
                        // layers writes 0_0.d and 0_1.d.
                        List<DraftInfo> infos = ((DrawView) view).getDraftsBitmapInfo();
                        List<Bitmap> bitmaps = ((DrawView) view).getDraftsBitmap();
                        // 逐个保存画布草稿
                        for (int k = 0; k < infos.size(); k++) {
                            DraftInfo info = infos.get(k);
                            info.setDirectory(pageKey);
                            String filePath = savePath + File.separator + i + "_" + k + ".d";
                            EditorFileUtil.saveBitmap(savePath , i + "_" + k + ".d", bitmaps.get(k));
                            // 设置绘图草稿文件路径
                            info.setFilePath(filePath);
                            info.setId(draftId + format.format(i) + k);
                            // 保存草稿
                            dm.saveEditorDraftBitmap(info);
                        }
                        // 释放资源
                        if (i != currentPage) {
                            ((DrawView) view).clearBitmap();
                        }
                    }
                }
            } catch (IOException e) {
                // The failure is recorded for doInBackground, which checks the flag after every
                // page has been tried.
                e.printStackTrace();
                draftWriteFailed = true;
            }
        }
    }

    /**
     * Checks run in order: an empty editor, unmounted external storage, a full draft box, and
     * unlaid-out pages each stop the save with a message. popup true also deletes the old draft
     * and closes the editor after success.
     */
    private void saveDraft(final boolean popup) {
        if (pages.size() == 0) {
            // 页面为空，显示提示
            AppUtils.showMessage(this, R.string.content_empty_2);
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 没有SD卡，提示无法保存
            AppUtils.showMessage(this, R.string.cannot_save_to_draft);
        } else if (draftFull) {
            // 草稿数量已满
            AppUtils.showMessage(this, R.string.draft_full);
        } else if (!attachPagesToWindow()) {
            // 未能显示页面
            AppUtils.showToast(this, getString(R.string.editor_no_measure_toast));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Reset before each save so that a failure from an earlier attempt does not
                    // carry over.
                    draftWriteFailed = false;
                    saveDrafts();
                    if (draftWriteFailed) {
                        return false;
                    }
                    // The old draft is deleted only after every page was written without an
                    // IOException.
                    if (popup) {
                        deleteDraftFiles();
                    }
                    return true;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (savingDialog == null) {
                        savingDialog = new TextLoadingDialog(EditorMainActivity.this, true);
                    }
                    savingDialog.show();
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    savingDialog.dismiss();
                    if (!success) {
                        AppUtils.showMessage(EditorMainActivity.this, R.string.save_data_error);
                        // Both failure and success detach the pages that attachPagesToWindow
                        // added. This frees them to be added back into the pager container by
                        // instantiateItem.
                        rootLayout.removeAllViews();
                        return;
                    }
                    Toast.makeText(EditorMainActivity.this, R.string.save_success, Toast.LENGTH_LONG).show();
                    saved = true;
                    draftSaved = true;
                    rootLayout.removeAllViews();
                    // Success marks the work as saved and records draftSaved, which onExit uses.
                    // popup true then closes the editor.
                    if (popup) {
                        finish();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes the folder named by saveKey when one is set, then removes that draft's database
     * records.
     */
    public void deleteDraftFiles() {
        if (!TextUtils.isEmpty(saveKey)) {
            EditorFileUtil.deleteFile(new File(saveKey));
        }
        dm.deleteEditorDraft(saveKey);
    }

    // 完成修改，弹出作品完成界面
    private void completeEditing() {
        // The completing flag makes a second tap return at once while an export runs. Early exits
        // for an empty editor or unlaid-out pages dismiss the dialog themselves.
        synchronized (this) {
            if (completing) { // 正在进行中
                return;
            }
            if (pages.size() == 0) { // 当前为空页
                AppUtils.showMessage(this, R.string.content_empty);
                completing = false;
                return;
            }
            if (savingDialog == null) {
                savingDialog = new TextLoadingDialog(this, true);
            }
            savingDialog.show();
            // Pages must be laid out before exportPages renders them on the background thread.
            if (!attachPagesToWindow()) { // 不能绘制页面
                AppUtils.showToast(this, getString(R.string.editor_no_measure_toast));
                savingDialog.dismiss();
                completing = false;
                return;
            }
            completing = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Returns false only when an IOException stops the export.
                    return exportPages();
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    savingDialog.dismiss();
                    // Passes the publish directory, the saved state, publishKey as "saveKey", the
                    // theme fields and the exported text and bitmap records to the completion
                    // screen.
                    if (success) {
                        Intent intent = new Intent(EditorMainActivity.this, EditorCompleteActivity.class);
                        intent.putExtra("publishPath", publishPath);
                        intent.putExtra("isSaveDrafts", saved);
                        intent.putExtra("saveKey", publishKey);
                        intent.putExtra("themeId", themeId);
                        intent.putExtra("themeName", themeName);
                        intent.putExtra("themeImage", themeImage);
                        intent.putExtra("edts", textDrafts);
                        intent.putExtra("edbs", bitmapDrafts);
                        startActivity(intent);
                    } else {
                        AppUtils.showMessage(EditorMainActivity.this, R.string.save_data_error);
                    }
                    // Pages attached for measuring are detached in both outcomes, and completing
                    // is cleared so the next export can start.
                    rootLayout.removeAllViews();
                    completing = false;
                }
            }.execute();
        }
    }

    // 关闭键盘
    private void hideKeyboard() {
        // Hiding needs a window token, so it is skipped when the window has no decor view yet.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 保存所有页面
    private boolean exportPages() {
        // Each call makes a new publishKey from the clock and a directory named by it. Page i's
        // rendered image is written as "p" + i + draftId + ".jpg", and its records use the key
        // publishPath/p{i}.jpg.
        boolean success = false;
        publishKey = String.valueOf(System.currentTimeMillis());
        /**
         * 页码格式化为两位，用于生成ID
         */
        DecimalFormat fmt = new DecimalFormat("00");
        try {
            // 创建发布目录
            EditorFileUtil.createDir(publishKey);
            publishPath = EditorFileUtil.getPublishDir(publishKey);
            Bitmap bitmap = null;
            // The lists sent to the completion screen are rebuilt from scratch on each export.
            textDrafts.clear();
            bitmapDrafts.clear();
            for (int i = 0; i < pages.size(); i++) {
                ViewGroup page = pages.get(i);
                /**
                 * 创建封面
                 */
                bitmap = renderPage(i);
                // Rendering returns null for a page with no size, and then no image is written for
                // that page.
                if (bitmap != null) {
                    EditorFileUtil.saveBitmap(publishPath, "p" + String.valueOf(i) + draftId + ".jpg", bitmap);
                }
                /**
                 * 创建该页草稿
                 */
                String key = publishPath + File.separator + "p" + i + ".jpg";
                // Records follow the draft-save pattern with a "p" prefix. For example, page 1,
                // child 2 gives "p" + publishKey + "012", and layer k is written as p1_k.jpg.
                for (int j = 0; j < page.getChildCount(); j++) {
                    View view = page.getChildAt(j);
                    if (view instanceof EditorTextView) {
                        String id = "p" + publishKey + fmt.format(i) + j;
                        EditorDraftText text = ((EditorTextView) view).getEditorDraftsText();
                        text.setFilePath(key);
                        text.setId(id);
                        textDrafts.add(text);
                    }
                    if (view instanceof DrawView) {
                        List<DraftInfo> infos = ((DrawView) view).getDraftsBitmapInfo();
                        List<Bitmap> bitmaps = ((DrawView) view).getDraftsBitmap();
                        // 逐个保存画布草稿
                        for (int k = 0; k < infos.size(); k++) {
                            DraftInfo info = infos.get(k);
                            info.setDirectory(key);
                            String fileName = publishPath + File.separator + "p" + i + "_" + k + ".jpg";
                            EditorFileUtil.saveBitmap(publishPath , "p" + i + "_" + k + ".jpg", bitmaps.get(k));
                            // 设置绘图草稿文件路径
                            info.setFilePath(fileName);
                            info.setId("p" + publishKey + fmt.format(i) + k);
                            // 保存草稿
                            bitmapDrafts.add(info);
                        }
                        // 释放自身草稿资源
                        if (i != currentPage) {
                            ((DrawView) view).clearBitmap();
                        }
                    }
                }
            }
            /**
             * 释放最后一张资源
             */
            if (bitmap != null && !bitmap.isRecycled()) {
                // Only the last rendered bitmap is recycled here, since each loop pass overwrites
                // the reference.
                bitmap.recycle();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    // 将未测量的页面添加到根布局
    private boolean attachPagesToWindow() {
        // Rendering needs a real width and height. A page that has never been laid out reports 0
        // and would be skipped by renderPage, so it is attached to the root layout and laid out
        // there at once, before the export thread reads it. The method always returns true.
        for (ViewGroup page : pages) {
            if (page.getWidth() == 0 || page.getHeight() == 0) {
                rootLayout.addView(page);
            }
        }
        // The root layout is measured and laid out at its current size, so the pages just attached
        // get real dimensions at once, without waiting for a frame.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(rootLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rootLayout.getHeight(), View.MeasureSpec.EXACTLY));
        rootLayout.layout(rootLayout.getLeft(), rootLayout.getTop(), rootLayout.getRight(), rootLayout.getBottom());
        return true;
    }

    // 获取页面中的DrawView
    private DrawView getImageView(ViewGroup page) {
        // Returns the last DrawView child of the page, or null for a null page or a page without
        // one. Template pages match too, because TemplateEditorView is found through this DrawView
        // lookup.
        DrawView drawView = null;
        if (page != null) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (child instanceof DrawView) {
                    drawView = (DrawView) child;
                }
            }
        }
        return drawView;
    }

    // 获取TemplateView
    private TemplateEditorView getTemplateView(ViewGroup page) {
        // Returns the page's last TemplateEditorView child, or null when there is none.
        TemplateEditorView templateView = null;
        if (page != null) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (child instanceof TemplateEditorView) {
                    templateView = (TemplateEditorView) child;
                }
            }
        }
        return templateView;
    }

    // 获取指定页的DrawView
    private DrawView getPageView(int page) {
        DrawView drawView = null;
        // An index outside the list returns null instead of throwing. For example, page 0 of an
        // empty list gives null.
        if (pages != null && pages.size() > page) {
            drawView = getImageView(pages.get(page));
        }
        return drawView;
    }

    // 渲染页面，生成bitmap
    private Bitmap renderPage(int page) {
        // Renders one page into a bitmap the size of the page view, returning null when that size
        // is 0. Canvas show-more and text layout adjusting are turned off while drawing and turned
        // back on afterwards.
        Bitmap result = null;
        ViewGroup pageView = pages.get(page);
        if (pageView.getWidth() == 0 || pageView.getHeight() == 0) {
            return null;
        }
        TemplateEditorView.ShowParams showParams = null;
        DrawView lastGroup = null;
        /**
         * 对画布进行渲染
         */
        for (int i = 0; i < pageView.getChildCount(); i++) {
            // Canvases are redrawn with redrawHistory(false) before capture. For a template page,
            // its show parameters give the region to crop.
            View view = pageView.getChildAt(i);
            if (view instanceof DrawView) {
                lastGroup = (DrawView) view;
                ((DrawView) view).redrawHistory(false);
                ((DrawView) view).setShowMore(false);
                if (view instanceof TemplateEditorView) {
                    showParams = ((TemplateEditorView) view).getShowParams();
                }
            }
            if (view instanceof EditorTextView) {
                ((EditorTextView) view).setCanAdjustLayout(false);
            }
        }
        /**
         * 保留透明的情况
         */
        result = Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps transparent areas of the page transparent in the saved image.
        Canvas canvas = new Canvas(result);
        pageView.draw(canvas);

        /**
         * 按模板显示区域裁剪
         */
        if (showParams != null) {
            // The full bitmap is cut to the template's shown area and the uncropped one is
            // recycled. For example, origin (20, 40) with size 600×800 keeps that 600×800 region.
            Bitmap cropped = Bitmap.createBitmap(
                    result,
                    (int) showParams.origin.x,
                    (int) showParams.origin.y,
                    (int) showParams.width,
                    (int) showParams.height);
            result.recycle();
            result = cropped;
        }
        // Pages other than the current one get clearBitmap on their last canvas after capture, the
        // same rule saving and export use.
        if (lastGroup != null) {
            if (page != currentPage) {
                lastGroup.clearBitmap();
            }
        }
        // Restores text layout adjusting and canvas show-more, so the page looks as before once
        // capture ends.
        for (int i = 0; i < pageView.getChildCount(); i++) {
            View view = pageView.getChildAt(i);
            if (view instanceof EditorTextView) {
                ((EditorTextView) view).setCanAdjustLayout(true);
            }
            if (view instanceof DrawView) {
                ((DrawView) view).setShowMore(true);
            }
        }

        return result;
    }

    /**
     * 添加文字编辑文本框
     */
    protected void addTextBox(final ViewGroup page, String content) {
        // New boxes take the selected color index. They are focused before being added to the
        // page, and updateTextControls then enables the size and bubble controls.
        final EditorTextView templateTextView = new EditorTextView(this);
        bindTextBox(page, templateTextView);
        templateTextView.setTextWithColor(content, selectedColor);

        // 添加控件
        templateTextView.requestFocus();
        templateTextView.requestFocusFromTouch();
        page.addView(templateTextView);
        updateTextControls();
        saved = false;
    }

    /**
     * Gives a text box its delete, edit and focus handlers. Newly typed boxes and boxes restored
     * from drafts both use it.
     */
    private void bindTextBox(final ViewGroup page, final EditorTextView textView) {
        // 设置焦点
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        // Delete removes the box from the page it was created on, not from the page now on screen.
        textView.setOnDeleteListener(new EditorTextView.OnDeleteListener() {
            @Override
            public void onDelete() {
                // 删除指定控件
                page.removeView(textView);
            }
        });
        textView.setOnEditClickListener(new EditorTextView.OnEditClickListener() {
            @Override
            public void onEditClick(String text, int selectedColor) {
                // 打开编辑文本框
                focusedTextBox = textView;
                // Edit opens the text dialog filled with the box's text and color index. It
                // records the box as focusedTextBox, and confirm then writes the changes back to
                // it.
                danmaEditLayout.setVisibility(View.VISIBLE);
                danmaEdit.setText(text);
                danmaEdit.selectAll();
                selectColor(selectedColor);
                danmaEdit.requestFocus(); // 获取焦点
                danmaEdit.requestFocusFromTouch();
            }
        });
        // 控件焦点变化时，刷新控件状态
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 设置缩放按钮可用性
                updateTextControls();
                saved = false;
            }
        });
    }

    // 获取焦点文字框
    private EditorTextView getFocusedText() {
        // Returns the first child of the current page that is a focused EditorTextView, or null
        // when no box has focus.
        ViewGroup page = pageAdapter.getCurrentGroup();
        if (page != null) {
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (child.isFocused() && child instanceof EditorTextView) {
                    return (EditorTextView) child;
                }
            }
        }
        return null;
    }

    /**
     * With no focused box, both the size and bubble toggles are disabled and unchecked. Their
     * check listeners then hide the bubble strip and the size panel.
     */
    private void updateTextControls() {
        EditorTextView textView = getFocusedText();
        if (textView != null) {
            sizeToggle.setEnabled(true);
            dialogToggle.setEnabled(true);
        } else {
            sizeToggle.setEnabled(false);
            dialogToggle.setEnabled(false);
            sizeToggle.setChecked(false);
            dialogToggle.setChecked(false);
        }
    }

    /**
     * The system back key follows the same exit path as the title bar's back button.
     */
    @Override
    public void onBackPressed() { // 点击后退按钮
        onExit();
    }

    // 退出编辑器
    private void onExit() {
        // The order of checks matters. A full draft box with no saveKey closes at once. An empty
        // editor closes. Unsaved work asks first. Saved work whose draft was written this session
        // deletes the old saveKey draft, then closes.
        if (EditorFileUtil.isDraftFull() && TextUtils.isEmpty(saveKey)) { // 草稿数量到达上限
            AppUtils.showMessage(this, R.string.draft_full);
            finish();
        } else if (pages.size() == 0) { // 空页
            finish();
        } else if (!saved) { // 未保存，弹出对话框提示用户
            // Built once and reused. Confirm saves with popup true, which closes the editor after
            // a successful write.
            if (exitDialog == null) { // 显示确认对话框
                exitDialog = new PromptDialog(this, true);
                Resources res = getResources();
                String message = getString(R.string.editor_main_dialog_back);
                exitDialog.setMessage(message);
                String confirmText = res.getString(R.string.editor_main_dialog_back_yes);
                exitDialog.setConfirmText(confirmText);
                String cancelText = res.getString(R.string.editor_main_dialog_back_no);
                exitDialog.setCancelText(cancelText);
                exitDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
                    @Override
                    public void onShow(PromptDialog dialog) {
                        exitPending = false;
                    }

                    @Override
                    public void onDismiss(PromptDialog dialog) {
                        exitPending = true;
                    }

                    @Override
                    public void onConfirm(PromptDialog dialog) {
                        // 保存到草稿箱
                        exitDialog.dismiss();
                        saveDraft(true);
                    }

                    @Override
                    public void onCancel(PromptDialog dialog) {
                        // Cancel closes the editor only while exitPending is false, meaning no
                        // dismiss callback has run since the dialog was shown. The flag is then
                        // reset.
                        if (!exitPending) {
                            finish();
                        }
                        exitPending = false;
                    }
                });
            }
            exitDialog.show();
        } else {
            if (draftSaved) {
                deleteDraftFiles();
            }
            finish();
        }
    }

    /**
     * 页面适配器（包括绘图界面和模板）
     */
    class EditorPagerAdapter extends PagerAdapter {
        /**
         * Set in setPrimaryItem each time the pager settles. Toolbar handlers, deletion and text
         * insertion read it to find the page on screen.
         */
        private ViewGroup currentGroup; // 记录当前页面
        private Context context;

        public EditorPagerAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // The adapter keeps no copy of its own and reads the shared pages list directly, so
            // any change to pages must be followed by notifyDataSetChanged.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removing a page from the pager also calls clearBitmap on the canvas now at that list
         * position. refreshPageState redraws the history when a page becomes current again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View child = (View) object;
            DrawView drawView = getPageView(position);
            if (drawView != null) {
                drawView.clearBitmap();
            }
            container.removeView(child);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view = pages.get(position);
            // A page already attached elsewhere, such as the root layout after
            // attachPagesToWindow, is returned without being added to the container.
            if ((ViewGroup) view.getParent() == null) { // 页面未被占用
                container.addView(view);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every item makes notifyDataSetChanged destroy and
            // re-instantiate all pages. That way adds, deletions and reloads take effect at any
            // position.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The current page is remembered as the view object itself rather than its position.
            currentGroup = (ViewGroup) object;
        }

        public ViewGroup getCurrentGroup() {
            return currentGroup;
        }
    }
}
