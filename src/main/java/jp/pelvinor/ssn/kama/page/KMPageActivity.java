/*
 * Runs a paged scenario reader. Three WebView slots take turns showing the current, next and
 * previous page, and a fourth hidden WebView sits beside them, all over a GL surface whose
 * SceneRenderer draws one background sprite per slot. initScene reads settings and the shared
 * PageData, builds the views and the 60 Hz frame timer, prepares or loads save data, and starts
 * the scene from the start page or from a history position. A vertical drag past the top or bottom
 * edge calls goPrevPage or goNextPage. These rotate the active slot, move saveData.historyIndex,
 * load the page and schedule delayed preloading of the neighbouring page and background. Page
 * scripts call back through JsBridge to report load phases, play sound, tween background sprites
 * and push branch choices, and navAction tells the branch callback which transition to start.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.View.KMWebViewClient;
import jp.pelvinor.ssn.kama.ja.View.TweenAnimator;
import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.audio.SoundManager;
import jp.pelvinor.ssn.kama.ja.device.DeviceInfo;
import jp.pelvinor.ssn.kama.ja.device.ShakeDetector;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.pages.PageInfo;
import jp.pelvinor.ssn.kama.ja.pages.PageListBuilder;
import jp.pelvinor.ssn.kama.ja.pages.PageNavigator;
import jp.pelvinor.ssn.kama.ja.pages.PlistParser;
import jp.pelvinor.ssn.kama.ja.pages.ScriptFlags;
import jp.pelvinor.ssn.kama.ja.pages.WebViewLoader;
import jp.pelvinor.ssn.kama.ja.json.JsonUtil;
import jp.pelvinor.ssn.kama.ja.graphics.BitmapLoadTask;
import jp.pelvinor.ssn.kama.ja.graphics.ModelTransform;
import jp.pelvinor.ssn.kama.ja.graphics.SceneRenderer;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;
import jp.pelvinor.ssn.kama.ja.util.FileUtils;
import jp.pelvinor.ssn.kama.ja.util.HtmlBuilder;

public class KMPageActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Dialog id for the store prompt: onCreateDialog builds the dialog for it and onPause
     * dismisses it.
     */
    private static final int kDialogStartMessage = 0;

    /**
     * Background used when a page has no loadMap entry or a null name is passed. initGlView also
     * makes it the renderer's first overlay and mask texture, and the default background.
     */
    static final String NO_IMAGE_FILENAME = "black00.jpg";

    /**
     * Application object that supplies the shared PageData and DeviceInfo; onDestroy clears it.
     */
    private KMApplication app3;
    /**
     * GL renderer holding one sprite per page slot (0 to 2). Texture index 3 is used by
     * setOverlayBackground, and the JsBridge tween methods change these sprites.
     */
    SceneRenderer bgRenderer;
    GLSurfaceView glView;
    DeviceInfo deviceInfo;
    private SoundManager soundManager;
    private RelativeLayout baseLayout;

    private RelativeLayout webLayout;
    /**
     * Four entries: indices 0 to 2 rotate as page slots, and index 3 is the hidden view returned
     * by getHiddenWebView.
     */
    private WebView[] webViews;
    /**
     * Slot (0 to 2) that shows the current page. advanceSlot and rewindSlot wrap it around the
     * three slots.
     */
    private int activeSlot;
    /**
     * Last background name requested for each slot, stored lower-cased. setSlotBackground compares
     * against it so the same image is not loaded twice in a row.
     */
    private String[] slotBgNames;
    /**
     * Set to 0 in initScene. That value selects the GL view with its frame timer and places the
     * WebViews in webLayout; any other value uses mainHandler and transparent views instead.
     */
    private int useGlMode;
    /**
     * Flags handed to every BitmapLoadTask.load call; reset to 0 when the GL view is first built.
     */
    private int loadFlags;
    // async mode
    private boolean htmlAsyncLoad;
    /**
     * Only cancelled and cleared in onDestroy.
     */
    private WebViewLoader htmlTask;
    // background tweens
    private float brightnessScale;
    /**
     * One tween per slot for each animated sprite property. A tween is reset and released before
     * it is replaced, and clearTweens empties all five for one slot.
     */
    private TweenAnimator[] brightnessTweens;
    private TweenAnimator[] slideXTweens;
    private TweenAnimator[] slideYTweens;
    private TweenAnimator[] scaleXTweens;
    private TweenAnimator[] scaleYTweens;

    // jump-icon
    boolean jumpIconVisible;
    /**
     * Icon whose alpha is faded by showJumpIcon and hideJumpIcon; its visibility stays VISIBLE
     * after initScene.
     */
    private ImageView jumpIconView;

    // state
    private KMWebViewClient[] webClients2;
    /**
     * Page name loaded in each slot, or null once a slot is cleared. applySlotPage compares with
     * it to skip reloading a page that is already there.
     */
    private String[] slotPages;

    /**
     * Set when openPageJump launches the jump screen and cleared by initGlView.
     */
    private boolean jumpActive = false;
    /**
     * Read from settings in initScene. It picks which element of a page's loadMap array is used as
     * its background, so it must be a valid index for every such array.
     */
    int branchIndex;

    // animation
    private SlotAnimator animator;
    private int fps;
    /**
     * Slide transitions last slideDuration ms and run at fps updates per second.
     */
    private int slideDuration;

    // preloader
    PagePreloader pagePreloader;
    private BgPreloader bgPreloader;

    /**
     * Position of the last ACTION_DOWN.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * On ACTION_UP, the distance from the down point; page turns do not read these.
     */
    private float swipeDeltaX;
    private float swipeDeltaY;
    /**
     * Latest scroll offset and remaining distance to the bottom of the active page. The prev
     * fields hold the previous reading so edgeState can tell a just-reached edge from one that was
     * already reached.
     */
    private int scrollY;
    private int scrollRemaining;
    private int prevScrollY;
    private int prevScrollRemaining;
    /**
     * Touch y where the top or bottom edge was last reached or a page was last turned. Drags are
     * measured from these anchors, not from the down point.
     */
    private float swipeAnchorUp;
    private float swipeAnchorDown;

    // navigator
    PageNavigator pageNavigator;

    // member - navigation
    int navAction = 0;

    /**
     * Setting value used as the start value of every SlotAnimator.
     */
    float animStartValue;
    private Typeface primaryTypeface = null;
    private Typeface defaultTypeface = null;
    private int fontMode = 0; // 1: built-in typeface, 2: extracted ttf
    private boolean historyEnabled = false;

    /**
     * Page shown in the active slot; navigateHistory and advancePage set it.
     */
    String currentPage;
    /**
     * Page a forward drag goes to; null disables forward turns.
     */
    String nextPage;
    /**
     * Page whose pageMap "next" list advancePage reads. setNextPage moves it forward only when the
     * next page is the scenario's own continuation.
     */
    private String scenarioPage;

    /**
     * Page a backward drag goes to; null disables backward turns.
     */
    String previousPage;
    /**
     * Branch count reported by page script. When it is not 0, a forward drag needs a following
     * entry in the history.
     */
    int branchCount;
    private String selectedPage;

    /**
     * saveProgress writes only while this is true.
     */
    private boolean autoSave = true;

    // save
    private int saveSlot = 0;

    /**
     * Name entry overlay, hidden at start and driven by the name input listeners and nameInput
     * clicks.
     */
    RelativeLayout nameInputLayout;
    private Handler nameInputHandler;

    // lock state
    long timedLockDuration;
    long timedLockStart;
    /**
     * While true, onTouchEvent does not turn pages.
     */
    private boolean timedLock = false;
    /**
     * While true, neither drag turns nor the multi-touch jump screen are allowed.
     */
    private boolean jumpBlocked = false;

    /**
     * Shared save data: history list and index, page, load and link maps, index flags and the two
     * name buffers.
     */
    PageData saveData;

    // sensor
    ShakeDetector tiltSensor;
    // touch
    private long lastTouchTime = 0L;
    private int touchCount = 0;

    int pageDirection;

    // for Debug
    boolean debugToast = false;
    private boolean debugLog = false;
    private TextView infoTextView;
    private StringBuilder logBuffer;

    /**
     * Pixel size used for every WebView and for the renderer, taken from the device screen size.
     */
    int webViewWidth;

    int webViewHeight;
    // Debug flags
    private boolean debugBgTranslate = false;
    private boolean debugGpuForce = false;
    private boolean debugCssTest = false;
    private boolean debugCssDisable = false;
    private boolean debugHtmlAsync = false;
    private boolean debugHtmlFromAssets = false;

    // Dialog flags
    boolean backButtonFlags = false;
    private AlertDialog storeDialog;
    boolean pageReady = false;
    int methodTracing = 0;

    /**
     * Overlay texture last loaded into renderer index 3.
     */
    private String currentBg;
    /**
     * Default background name; setOverlayBackground selects mask index 4 for it instead of loading
     * a texture.
     */
    private String defaultBg;

    /**
     * Sound volume setting that multiplies every volume passed in from page scripts.
     */
    private float volumeScale;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    // game loop
    private Timer frameTimer;
    private TimerTask frameTask;
    Runnable frameRunnable;
    int frameCount;
    long frameTime;

    private float defaultFontSize;

    boolean frameLoopRunning;

    private int frameRate;

    private int framePeriodMs;

    private String fontName;

    private Handler mainHandler;

    // 0: away from the edge, 1: edge just reached, 2: still at the edge
    private int edgeState(int previous, int current) {
        // Example: previous 12 and current 0 gives 1; previous 0 and current 0 gives 2; any
        // current above 0 gives 0. Using <= 0 also covers a remaining distance that has gone
        // negative.
        return current <= 0 ? previous > 0 ? 1 : 2 : 0;
    }

    /**
     * Reads the view's scroll offset and compares it with the previous reading. It must run on
     * every touch step so the stored reading stays one event behind.
     */
    private int updateTopEdgeState(WebView view) {
        scrollY = view.getScrollY();
        int state = edgeState(prevScrollY, scrollY);
        prevScrollY = scrollY;
        return state;
    }

    /**
     * Same as the top edge, but tracks remainingScrollDistance so reaching the bottom counts as an
     * edge.
     */
    private int updateBottomEdgeState(WebView view) {
        scrollRemaining = remainingScrollDistance(view);
        int state = edgeState(prevScrollRemaining, scrollRemaining);
        prevScrollRemaining = scrollRemaining;
        return state;
    }

    /**
     * Cancelling the store dialog needs no action.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * All setup runs in initScene once the base activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScene();
    }

    /**
     * Order matters here. Settings are read before the views use font size and alpha. initGlView
     * calls setContentView before addContentView places the page layout on top. saveData is
     * cleared or loaded before startScene reads its history, and the starting state is saved last.
     */
    private void initScene() {
        Bundle extras = getIntent().getExtras();
        // Start page used when no extras are given or startHtml is null or empty.
        String startHtml = "mm0010";
        String startMode_ = null;
        int startValue = 0;

        // Handled startMode values: "continue" loads save slot loadIndex, "jump" seeks the history
        // to saveData.jumpIndex, and "back" keeps the data and sets backButtonFlags. Any other
        // value, including none, starts a new game.
        if (extras != null) {
        	startMode_ = extras.getString("startMode");
            if ("continue".equals(startMode_)) {
            	startValue = extras.getInt("loadIndex");
            }

            startHtml = extras.getString("startHtml");
            if (startHtml == null || startHtml.length() <= 0) {
                startHtml = "mm0010";
            }
        }

        // Load prefs
        GameSettings gs = GameSettings.getInstance(getApplicationContext());
        gs.load();

        debugBgTranslate = gs.getBoolean("debug_BackgroundTranslate");
        debugGpuForce = gs.getBoolean("debug_GpuForceEnable");
        debugCssTest = gs.getBoolean("debug_CssTest");
        debugCssDisable = gs.getBoolean("debug_CssForceDisable");
        debugHtmlAsync = gs.getBoolean("debug_HtmlAsync");
        debugHtmlFromAssets = gs.getBoolean("debug_HtmlFromAssets");

        brightnessScale = gs.getBackgroundAlpha();
        animStartValue = gs.getCharacterAlpha();
        defaultFontSize = gs.getFontSize();
        fontName = gs.getFontFamily();
        pageDirection = gs.getPageDirection();
        volumeScale = gs.getSoundVolume();
        branchIndex = gs.getViolenceLevel();

        // The cast fails with ClassCastException unless the application object is a KMApplication.
        app3 = (KMApplication) this.getApplication();
        saveData = app3.getGameData();
        deviceInfo = app3.getDeviceInfo();

        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Created with no listener and disabled; pushSecretPage_ installs a listener and enables
        // it.
        tiltSensor = new ShakeDetector(sm);
        tiltSensor.setListener(null);
        tiltSensor.setThreshold(5);
        tiltSensor.setMinAcceleration(15.0f);
        tiltSensor.setEnabled(false);

        webViewWidth = deviceInfo.getScreenWidth();
        webViewHeight = deviceInfo.getScreenHeight();

        // sound player
        soundManager = new SoundManager(getApplicationContext());

        storeDialog = null;

        // Every touch reaches this detector in onTouchEvent before the drag logic runs.
        gestureListener = new PageTapGestureListener(this);
        gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);

        // With useGlMode set to 0 here, the GL branch below is the one that runs.
        useGlMode = 0;

        if (useGlMode == 0) {
            initGlView();

            // use 60Hz as a target timer.
            frameRate = 60;
            // Integer division: 1000 / 60 gives a 16 ms period, a little faster than 60 ticks per
            // second.
            framePeriodMs = 1000 / frameRate;

            frameTime = 0;

            frameTimer = null;
            // A daemon timer, so its thread does not keep the process alive by itself.
            frameTimer = new Timer(true);

            // Cancels a task left from an earlier run before a new one is assigned.
            if (frameTask != null) {
                frameTask.cancel();
                frameTimer.purge();
            }
            frameTask = null;

            frameTask = new PageTimerTask(this);

            // run
            frameRunnable = new FrameTickRunnable(this);

            frameLoopRunning = true;

            // start
            frameTimer.scheduleAtFixedRate(frameTask, 0, framePeriodMs);

            frameCount = 0;

        } else {
            // create Handler for main-thread(Activity)
            mainHandler = new Handler();

        }
        
        // One background name per page slot; the hidden view has no entry.
        this.slotBgNames = new String[3];

        // font
        if (fontName.equals("serif")) {
            primaryTypeface = Typeface.SERIF;
            defaultTypeface = Typeface.DEFAULT;
            fontMode = 1;
        } else if (fontName.equals("sans-serif")) {
            primaryTypeface = Typeface.SANS_SERIF;
            defaultTypeface = Typeface.DEFAULT;
            fontMode = 1;
        } else {
            // asset font file into android filesystem
            String zipAssetName = "font/" + fontName + ".zip";
            String ttfDestName =  "ttf";
            FileUtils.extractAssetIfMissing(getApplicationContext(), zipAssetName, ttfDestName);
            fontMode = 2;
        }

        // Adds the page layout over the GL view that initGlView installed as the content;
        // addContentView keeps that view.
        addContentView(getLayoutInflater().inflate(R.layout.activity_kmpage, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

       this.baseLayout = (RelativeLayout) findViewById(R.id.KMPage_relativeLayout);
       this.webLayout = (RelativeLayout) findViewById(R.id.KMPage_relativeLayout2);

          // init slot pages
          slotPages = new String[3];
          // Every slot starts empty so the first applySlotPage call on it loads the page.
          for (int i = 2; i >= 0; i--) {
              slotPages[i] = null;
          }

          // WebViewClient
          webClients2 = new KMWebViewClient[3];
          // Each client gets its slot index and the shared saveData.
          for (int i = 2; i >= 0; i--) {
              webClients2[i] = new KMWebViewClient(i, saveData);
          }

          // Four views but only three layout params in the loop; index 3 is built separately
          // below.
          this.webViews = new WebView[4];
          RelativeLayout.LayoutParams[] lps = new RelativeLayout.LayoutParams[3];
        
        // WebView(3 slots)
          for (int i = 2; i >= 0; i--) {
              this.webViews[i] = new WebView(getApplicationContext());

              // Software layers are used unless the GPU debug flag is set, and only when the SDK
              // check passes.
              if (!debugGpuForce) {
                  if (DeviceInfo.isApiLevelAtLeast(this.deviceInfo.getSdkVersion())) {
                      this.webViews[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                  }
              }

             this.webViews[i].setWebViewClient(webClients2[i]);
              if (useGlMode == 0) {
            	  if(this.debugBgTranslate) {
                  this.webViews[i].setBackgroundColor(Color.GRAY);
            	  } else {
            		  // Fully transparent background (alpha 0) so the GL background shows through
            		  // the page.
            		  this.webViews[i].setBackgroundColor(Color.argb(0x00, 0x01, 0x01, 0x01));
            	  }
                  lps[i] = new RelativeLayout.LayoutParams(this.webViewWidth, webViewHeight);

                  this.webLayout.addView(this.webViews[i], lps[i]);
              } else {
                  // transparent background
               this.webViews[i].setBackgroundColor(0x00000000);
              }

            this.webViews[i].setOnLongClickListener(new LongClickConsumerListener(this));

            this.webViews[i].getSettings().setJavaScriptEnabled(true);
            // Page scripts reach JsBridge as window.Android, and the javascript: URLs in
            // goNextPage and goPrevPage call it the same way.
            this.webViews[i].addJavascriptInterface(new JsBridge(getApplicationContext()), "Android");
            this.webViews[i].getSettings().setDefaultTextEncodingName("UTF-8");
            // Font size from settings, with a 12 px minimum.
            this.webViews[i].getSettings().setDefaultFontSize((int) defaultFontSize);
            this.webViews[i].getSettings().setMinimumFontSize(12);
            this.webViews[i].setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.webViews[i].setVerticalScrollBarEnabled(false);
            // Every slot starts transparent; the transition animations fade slots in.
            ViewAnimationHelper.setAlpha(this.webViews[i], 0.0f);
         }
        // Slot 0 holds the first page.
        setActiveSlot(0);
        
           // hidden slot
           int i = 3;
           this.webViews[i] = new WebView(getApplicationContext());
           WebView hiddenWebView = this.webViews[i];
           if (DeviceInfo.isApiLevelAtLeast(this.deviceInfo.getSdkVersion())) {
               hiddenWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
           }
           if (useGlMode == 0) {
               hiddenWebView.setBackgroundColor(Color.argb(0x00, 0x01, 0x01, 0x01));
               RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
               this.webLayout.addView(hiddenWebView, rlp);
           } else {
               hiddenWebView.setBackgroundColor(0x00000000);
           }
           hiddenWebView.setOnLongClickListener(new LongClickConsumerListener(this));
           hiddenWebView.getSettings().setDefaultTextEncodingName("UTF-8");
           hiddenWebView.getSettings().setDefaultFontSize((int) defaultFontSize);
           hiddenWebView.getSettings().setMinimumFontSize(0xC);
           hiddenWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
           hiddenWebView.setVerticalScrollBarEnabled(false);
           hiddenWebView.setVisibility(View.GONE);

        this.animator = null;
        // 400 ms slides at 60 updates per second; startFadeAnimator uses its own 1000 ms.
        this.slideDuration = 400;
        this.fps = 60;

        // One tween entry per page slot for each property.
        int len = 3;
        this.brightnessTweens = new TweenAnimator[len];
        this.slideXTweens = new TweenAnimator[len];
        this.slideYTweens = new TweenAnimator[len];
        this.scaleXTweens = new TweenAnimator[len];
        this.scaleYTweens = new TweenAnimator[len];

        pagePreloader = null;
        bgPreloader = null;

        // jump-icon
        this.jumpIconView = (ImageView) findViewById(R.id.pageJumpIconBranch_imageView);
        ViewAnimationHelper.setAlpha(this.jumpIconView, 0.0f);
        this.jumpIconView.setVisibility(View.VISIBLE);
        this.jumpIconVisible = false;

        // Input buttons
        nameInputLayout = ((RelativeLayout) findViewById(R.id.criminalNameInput_relativeLayout));
        nameInputLayout.setVisibility(View.GONE);
        nameInputHandler = new Handler();

        EditText inputET = (EditText) findViewById(R.id.criminalNameInput_editText);
        inputET.setOnFocusChangeListener(new HideInputOnFocusLostListener(this));

        Button okButton = (Button) findViewById(R.id.criminalNameInput_buttonOk);
        okButton.setOnClickListener(new SubmitNameClickListener(this));

        Button cancelButton = (Button) findViewById(R.id.criminalNameInput_buttonCancel);
        cancelButton.setOnClickListener(new HideInputClickListener(this));

        // The navigator records page additions and actions into the shared saveData.
        pageNavigator = new PageNavigator(saveData);

        if ("back".equals(startMode_)) {
            backButtonFlags = true;
        } else {
            backButtonFlags = false;
        }

        // reset variables on a new game
        if (!"continue".equals(startMode_) && !"jump".equals(startMode_)
                && !"back".equals(startMode_)) {
            saveData.clearAll();

            saveData.init();
            if (!saveData.isReady()) {
                saveData.setDefaultName(0, getString(R.string.NameInput_MainName));
                saveData.setDefaultName(1, getString(R.string.NameInput_SubName));
                saveData.setReady(true);
            }
            saveData.buffers[0].append(saveData.getDefaultName(0));
            saveData.buffers[1].append(saveData.getDefaultName(1));
        }

        // "continue" loads save slot startValue. A new game loads only the character names from
        // slot 0. "jump" and "back" keep the data already in memory.
        if (!"jump".equals(startMode_) && !"back".equals(startMode_)) {
            if ("continue".equals(startMode_)) {
            	SaveStore.getInstance().loadSlot(getApplicationContext(), saveData, startValue);
            } else {
            	SaveStore.getInstance().loadCharNames(getApplicationContext(), saveData, 0);
            }
        }

        // These index flags are written after any save load, so the values set here replace any
        // stored for the same keys. _unlocked_ is 1 when PageData.isAvailable returns true and 0
        // otherwise.
        saveData.indexMap.put("_main_", 0);
        int is_bought_n = PageData.isAvailable(getApplicationContext()) ? 1 : 0;
        saveData.indexMap.put("_unlocked_", is_bought_n);
        int is_gothic_font = gs.getFontIndex();
        saveData.indexMap.put("_is_gothic_font_", is_gothic_font);

        // htmlAsyncLoad - debug setting
        if (debugHtmlAsync) {
            this.htmlAsyncLoad = true;
        } else {
            this.htmlAsyncLoad = false;
        }

        // advancePage reads the start page's pageMap entry to find what follows it.
        scenarioPage = startHtml;
        
        // not locked
        lockInput(false);
        setJumpBlocked(false);
        
        // navigator prepare
        if ("jump".equals(startMode_)) seekHistory(saveData.jumpIndex);
        startScene(startHtml);

        // sequential-save(initialize)
        saveProgress();
    }

    void setJumpBlocked(boolean b) {
        jumpBlocked = b;
    }

    void setActiveSlot(int n) {
        this.activeSlot = n;
    }

    final int getActiveSlot() {
        return activeSlot;
    }

    /**
     * Slot after the active one, wrapping 2 to 0.
     */
    final int getNextSlot() {
        int n = activeSlot + 1;
        if (n >= 3)
            n = 0;
        return n;
    }

    /**
     * Slot before the active one, wrapping 0 to 2.
     */
    final int getPrevSlot() {
        int n = this.activeSlot -1 ;
        if (n < 0)
            n = 2;
        return n;
    }

    final WebView getActiveWebView() {
        return webViews[getActiveSlot()];
    }

    // jump-slot(webview)
    final WebView getHiddenWebView() {
        return webViews[3];
    }

    /**
     * Wraps within 0 to 2, so three forward turns return to the same slot.
     */
    final void advanceSlot() {
        this.activeSlot++;
        if (this.activeSlot >= 3)
            this.activeSlot = 0;
    }

    /**
     * Moves to the previous slot, then scrolls it by remainingScrollDistance. For a view at offset
     * 0 with content 3000 px and height 1000 px, that is 2000, the bottom, so a revisited page
     * opens at its end.
     */
    private void rewindSlot() {
        this.activeSlot--;
        if (this.activeSlot < 0)
            this.activeSlot = 2;

        int y = remainingScrollDistance(getActiveWebView());
        getActiveWebView().scrollTo(0, y);
    }

    /**
     * Builds the GL view and renderer only once. Each sprite starts with a placeholder texture,
     * alpha 0 and height scale 0, so nothing is drawn until a page loads. setContentView here
     * replaces the activity content, which is why initScene adds the page layout afterwards.
     */
    private void initGlView() {
        jumpActive = false;
        if (this.glView == null) {
            this.glView = new GLSurfaceView(getApplicationContext());
            // Requests an OpenGL ES 2 context.
            this.glView.setEGLContextClientVersion(2);
            this.glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR
                    | GLSurfaceView.DEBUG_LOG_GL_CALLS);
            loadFlags = 0;

            if (this.bgRenderer == null) {
                this.bgRenderer = new SceneRenderer(getApplicationContext(),
                        this.app3, this.webViewWidth, webViewHeight);
                for (int i = 0; i < 3; i++) {
                    this.bgRenderer.putTextureName(i, "dummy_black_8x8.jpg");
                    this.bgRenderer.getSprite(i).setOffsetY(0.00f);
                    this.bgRenderer.getSprite(i).setOffsetZ(-1.0f);
                    this.bgRenderer.getSprite(i).setAlpha(0.0f);
                    this.bgRenderer.getSprite(i).setHeightScale(0.0f);
                    this.bgRenderer.getSprite(i).setFrame(1);
                    this.bgRenderer.getSprite(i).setLayer(0);
                }
                defaultBg = NO_IMAGE_FILENAME;
                bgRenderer.setOverlayTextureName(NO_IMAGE_FILENAME);
                bgRenderer.setMaskTextureName(NO_IMAGE_FILENAME);
                bgRenderer.setAlphaMode(1);
                bgRenderer.setMaskFade(1.0f);
                bgRenderer.setMaskReverse(0);
                this.glView.setRenderer(this.bgRenderer);
                setContentView(this.glView);
                // Frames are drawn only when a render is requested, not continuously.
                this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    private Context getContextOrNull() {
        // Null while the HTML-from-assets debug flag is set; this is what HtmlBuilder receives as
        // its context.
        return debugHtmlFromAssets ? null : getApplicationContext();
    }

    /**
     * Pages are built with the stored names (getDefaultName) and rewritten to the current names
     * held in buffers. Both strings go through String.replaceAll, so they are read as a regex and
     * a replacement pattern.
     */
    private String replaceNameVariables(String html, String mainName, String newMainName,
            String subName, String newSubName) {
        String mainTag = "<var class=\"char1\">" + mainName + "</var>";
        String subTag = "<var class=\"char2\">" + subName + "</var>";
        String newMainTag = "<var class=\"char1\">" + newMainName + "</var>";
        String newSubTag = "<var class=\"char2\">" + newSubName + "</var>";
        // Example: with stored name "Ann" and buffer "Bo", <var class="char1">Ann</var> becomes
        // <var class="char1">Bo</var>; char2 tags are handled the same way for the second name.
        return html.replaceAll(mainTag, newMainTag).replaceAll(subTag, newSubTag);
    }

    /**
     * Loads html/<page>.html from assets and wraps it through HtmlBuilder in one of three styles
     * chosen by the debug flags. It then swaps in the current names, sets the slot's background
     * from loadMap and loads the result into the slot. A null page name does nothing.
     */
    private void loadSlotPage(String pageName, int slot, boolean bAsync) {
        if (pageName != null) {
            StringBuffer htmlData = null;

            if (debugHtmlFromAssets) {
                htmlData = FileUtils.readAssetText(getResources(),
                        "html/" + pageName + ".html");
            } else {
                htmlData = FileUtils.readAssetText(getResources(),
                        "html/" + pageName + ".html");
            }

            // App files directory passed to HtmlBuilder with the page.
            String dataFolderPath = getApplicationContext().getFilesDir()
                    .toString();
            String htmlModified_ = null;

            // The CSS-disable flag takes precedence over the CSS-test flag.
            if (this.debugCssDisable) {

                htmlModified_ = HtmlBuilder.buildHtml(pageName,
                        htmlData.toString(), dataFolderPath, fontName,
                        getContextOrNull());
            } else if (this.debugCssTest) {

                htmlModified_ = HtmlBuilder.buildTestStyledHtml(pageName,
                        htmlData.toString(), dataFolderPath, fontName,
                        "kmhanaa", getContextOrNull());
            } else {

                htmlModified_ = HtmlBuilder.buildStyledHtml(pageName,
                        htmlData.toString(), dataFolderPath, fontName,
                        "kmhanaa", getContextOrNull());
            }

            String htmlModified2 = replaceNameVariables(htmlModified_,
                    saveData.getDefaultName(0),
                    saveData.buffers[0].toString(),
                    saveData.getDefaultName(1),
                    saveData.buffers[1].toString());

            if (pageName != null) {
                String bgName = null;

                // loadMap gives each page an array of backgrounds and branchIndex picks one; a
                // page without an entry gets NO_IMAGE_FILENAME.
                String[] ar = PlistParser.getArray(saveData.loadMap,
                        pageName);
                if (ar != null) {
                    bgName = ar[this.branchIndex];
                } else {
                    bgName = NO_IMAGE_FILENAME;
                }
                setSlotBackground(bgName, slot);
            }

            // The async path hands loading to a WebViewLoader task. Both paths use the asset
            // folder as the base URL so relative links in the page resolve into assets.
            if (bAsync) {
                WebViewLoader task = new WebViewLoader( webViews[slot]);
                task.execute("file:///android_asset/", htmlModified2,
                        "text/html", "UTF-8", null);

            } else {
                webViews[slot].loadDataWithBaseURL("file:///android_asset/",
                        htmlModified2, "text/html", "UTF-8", null);
            }

        }
    }
    
  /**
   * Loads raw HTML into a slot, async or not according to htmlAsyncLoad.
   */
  void loadSlotHtml(int slot, String html) {
      loadSlotHtmlMaybeAsync(slot, html, htmlAsyncLoad);
  }

  /**
   * Takes an HTML string instead of an asset name and builds it under the page name
   * "loadHtmlWebView" with the same style choice and name swap as loadSlotPage. A null string
   * loads an empty page, and the slot's background is not changed.
   */
  private void loadSlotHtmlMaybeAsync(int slot, String html, boolean async) {

      String htmlModified2 = null;
      if (html == null) {
          htmlModified2 = "";
      } else {
      String dataFolderPath = getApplicationContext().getFilesDir().toString();
      String htmlModified = null;
      if (debugCssDisable) {
          htmlModified = HtmlBuilder.buildHtml("loadHtmlWebView",
                  html, dataFolderPath,
                  fontName, getContextOrNull());
      } else if (this.debugCssTest) {
          htmlModified = HtmlBuilder.buildTestStyledHtml(
                  "loadHtmlWebView", html,
                  dataFolderPath, fontName, "kmhanaa",
                  getContextOrNull());
      } else {
          htmlModified = HtmlBuilder.buildStyledHtml(
                  "loadHtmlWebView", html,
                  dataFolderPath, fontName, "kmhanaa",
                  getContextOrNull());
      }
      htmlModified2 = replaceNameVariables(htmlModified,
              saveData.getDefaultName(0),
              saveData.buffers[0].toString(),
              saveData.getDefaultName(1),
              saveData.buffers[1].toString());
      }

      if (async) {
          WebViewLoader task = new WebViewLoader(webViews[slot]);
          task.execute("file:///android_asset/", htmlModified2, "text/html",
                  "UTF-8", null);
      } else {
          webViews[slot].loadDataWithBaseURL("file:///android_asset/",
                  htmlModified2, "text/html", "UTF-8", null);
      }

  }

    /**
     * Loads a page into a slot using htmlAsyncLoad; the result codes are those of applySlotPage.
     */
    int navigateSlot(String newPageName, int slot) {
        return applySlotPage(newPageName, slot, htmlAsyncLoad);
    }

    /**
     * A null name means NO_IMAGE_FILENAME. The texture for the slot is loaded through
     * BitmapLoadTask only when the name differs from the one last stored for that slot.
     */
    final void setSlotBackground(String switchingName, int slot) {
        if (switchingName == null) {
            switchingName = NO_IMAGE_FILENAME;
        }

        if (!switchingName.equals(slotBgNames[slot])) {
            String newName = switchingName.toLowerCase();
            newName.equals(switchingName);
            slotBgNames[slot] = newName;
            new BitmapLoadTask(this.app3, glView, bgRenderer).load(slot, newName, loadFlags);
        }
    }

    /**
     * The default background selects mask index 4 and loads nothing; both page-turn methods pass
     * "black00.jpg", the same name as NO_IMAGE_FILENAME, so they take this path. Other names
     * select mask index 3 and load into texture 3 only when they differ from currentBg. Null only
     * clears currentBg, so the next name loads again.
     */
    private void setOverlayBackground(String name) {
        if (bgRenderer != null) {
            if (name == null) {
                currentBg = name;
            } else if (name.equals(defaultBg)) {
                bgRenderer.setMaskIndex(4);
            } else {
                bgRenderer.setMaskIndex(3);

                if (!(name.equals(currentBg))) {
                    currentBg = name;

                    BitmapLoadTask task = new BitmapLoadTask(app3, glView, bgRenderer);
                    task.load(3, name, loadFlags);
                }
            }
        }
    }

    // 1: loaded into the active slot, 2: loaded into another slot,
    // 3: already in the active slot, 4: already in another slot
    private int applySlotPage(String nextPage, int slot, boolean bAsync) {
        // Result 0 is returned for a null page: the slot's client stops running page script and
        // the slot is marked empty. Only the active slot's client runs script, and
        // loadScenarioInfo runs only for results 1 and 3.
        int result = 0;
        if (nextPage == null) {
            webClients2[slot].setExecuteJs(false);
            slotPages[slot] = nextPage;
        	
        } else {
            if (nextPage.equals(slotPages[slot])) {
                if (slot == getActiveSlot()) {
                    result = 3;
                } else {
                    result = 4;
                }
            } else {
                if (slot == getActiveSlot()) {
                    result = 1;
                    webClients2[slot].setExecuteJs(true);
                } else {
                    result = 2;
                    webClients2[slot].setExecuteJs(false);
                }
                slotPages[slot] = nextPage;
                loadSlotPage(nextPage, slot, bAsync);
            }

            if (result == 1 || result == 3) {
                loadScenarioInfo(nextPage);
            }
        }

        return result;
    }
    
    /**
     * Sets previousPage, currentPage and nextPage from the entries around historyPos. Example:
     * history [a, b, c] at position 1 gives a, b, c. At position 2 it gives b, c, and the next
     * page comes from c's pageMap entry. Returns false, changing nothing, when the history is
     * empty or historyPos is past its end.
     */
    private boolean navigateHistory(int historyPos) {
        boolean validSeek = false;

        int totalCount = saveData.history.size();
        if (totalCount > 0 && historyPos < totalCount) {
            previousPage = null;
            if (historyPos > 0) {
                previousPage = saveData.history.get(historyPos - 1);
            }

            currentPage = saveData.history.get(historyPos);
            nextPage = null;
            String[] scenarioNext = PlistParser.getArray(saveData.pageMap, currentPage);
            if (historyPos + 1 < totalCount) {
                nextPage = saveData.history.get(historyPos + 1);
            } else if (scenarioNext != null) {
                // The last page read (a continued save, a chosen branch) goes on as the scenario says.
                scenarioPage = currentPage;
                setNextPage(scenarioNext[0], scenarioNext.length <= 1);
            }
            validSeek = true;

            logDebug("@@@@[historyPageMove]");
        }

        return validSeek;
    }

    /**
     * A position at or past the history size is ignored and leaves historyIndex unchanged.
     */
    private void seekHistory(int historyPos) {
        if (historyPos < saveData.history.size()) {
            saveData.historyIndex = historyPos;
            navigateHistory(saveData.historyIndex);
        }
    }
    
    /**
     * Replaces any running animation with a mode 2 animator lasting durationMs with no start
     * delay, then posts LayoutPageRunnable to the UI thread. The effect, sound, speed and mode
     * arguments are not read here.
     */
    private void startTransition(String effectName, int soundResId,
            String speedStr, int durationMs, int effectMode) {

        stopAnimator();
        animator = new SlotAnimator(animStartValue, brightnessScale, 2,
                durationMs, 0, 0, 1,
                fps);

        animator.start(0);

        runOnUiThread(new LayoutPageRunnable(this));
    }

    /**
     * reset then release, so the old animator's timer stops before the field is cleared.
     */
    private void stopAnimator() {
        if (animator != null) {
            animator.reset();
            animator.release();
            animator = null;
        }
    }
    
    /**
     * Mode 0 slide for a forward turn, starting after 100 ms with interpolator type 0
     * (decelerate).
     */
    private void startSlideAnimator() {

        stopAnimator();

         animator = new SlotAnimator(animStartValue, brightnessScale,
                0, slideDuration, 0, 0, 0,
                fps);
        animator.start(100);
    }

    /**
     * Mode 1 slide for a backward turn, with the same timing as the forward slide.
     */
    private void startSlideAnimatorBack() {

        stopAnimator();

        animator = new SlotAnimator(animStartValue, brightnessScale,
                1, slideDuration, 0, 0, 0,
                fps);
        animator.start(100);
    }

    /**
     * Mode 3 fade used at scene start: 1000 ms long, 1000 ms delay, interpolator type 1
     * (accelerate-decelerate).
     */
    private void startFadeAnimator() {

        stopAnimator();

        animator = new SlotAnimator(animStartValue, brightnessScale,
                3, 1000, 0, 0, 1,
                fps);

        animator.start(1000);
    }

    void logDebug(String format) {
    }
    
    /**
     * Moves forward only when a following history entry exists. The page reached gets a linkMap
     * entry of "" and "false" if it has none, which makes isPageSelected_ report it as selected.
     */
    private void advanceHistoryIndex() {
        if (saveData.historyIndex + 1 < saveData.history.size()) {
            saveData.historyIndex++;

            String nextPage = saveData.history.get(saveData.historyIndex);
            if (saveData.linkMap.get(nextPage) == null) {
                saveData.linkMap.put(nextPage, new String[] { "",
                        Boolean.toString(false) });
            }
        }
    }
    
    /**
     * Stops at 0 but still re-reads the history, so the page fields are refreshed even on the
     * first page.
     */
    private void rewindHistoryIndex() {
        if (saveData.historyIndex > 0) {
            saveData.historyIndex--;
        }
        navigateHistory(saveData.historyIndex);
    }

    /**
     * Marks the icon shown and fades it from alpha 0 to 1.
     */
    final void showJumpIcon(int delayMs) {
        jumpIconVisible = true;
        ViewAnimationHelper.animateAlpha(jumpIconView, 0.0f, 1.0f, delayMs, 0);
    }

    /**
     * Marks the icon hidden and fades it from alpha 1 to 0.
     */
    final void hideJumpIcon(int delayMs) {
        jumpIconVisible = false;
        ViewAnimationHelper.animateAlpha(jumpIconView, 1.0f, 0.0f, delayMs, 0);
    }

    /**
     * Returns the following history entry only on a branch page (branchCount above 0).
     * onTouchEvent uses this to let a branch page go forward only to a branch already chosen and
     * in the history.
     */
    final String getNextHistoryPage() {
    	String result;
		if (branchCount >0 && saveData.historyIndex + 1 < saveData.history.size()) {
			result = saveData.history.get(saveData.historyIndex + 1);
		} else {
			result = null;
		}

		return result;
	}

    /**
     * Makes pageName current, then reads the "next" list of scenarioPage, not of pageName. The
     * first entry becomes nextPage. scenarioPage moves to it only when the list has one entry: [b]
     * sets both to b, while [b, c] sets nextPage to b and leaves scenarioPage for pushSelectPage_
     * to move.
     */
    void advancePage(String pageName) {
        boolean flag = false;
        if (previousPage != currentPage) {
            previousPage = currentPage;
        }
        currentPage = pageName;

        TreeMap<String, Object> pageEntry = PlistParser.getPageEntry(saveData.pageMap, scenarioPage);
        if (pageEntry != null) {
            ArrayList nextArray = (ArrayList) pageEntry.get("next");
            if (nextArray != null) {
                int count = nextArray.size();
                String nextPageName = (String) nextArray.get(0);
                if (nextPageName != null) {
                    // a single next page is the scenario's own continuation
                    if (count <= 1) {
                        flag = true;
                    }
                    setNextPage(nextPageName, flag);

                    logDebug("@@@@[**0]  next0 = " + nextPageName + "  nextCnt = " + count + "  isHaveSelfKey = " + String.valueOf(flag));
                }
            }
        }
    }

    /**
     * Sets the page a forward turn goes to. When condition is true it also becomes the page whose
     * pageMap entry is read next.
     */
    void setNextPage(String nextPage, boolean condition) {
        if (nextPage != this.nextPage) {
            this.nextPage = nextPage;
        }
        if (condition) {
            this.scenarioPage = nextPage;
        }
    }

    /**
     * Locks or unlocks with an unlimited duration.
     */
    void lockInput(boolean locked) {
        lockInputFor(locked, Long.MAX_VALUE);
    }

    /**
     * The start time is recorded only when locking; the duration is stored either way.
     */
    void lockInputFor(boolean locked, long durationMs) {
        if (locked) {
            timedLockStart = System.currentTimeMillis();
        }
        this.timedLockDuration = durationMs;
        this.timedLock = locked;
    }

    /**
     * Builds the page's PageInfo. If it has a title, the title is filled with both current names
     * into titleCache, and its background goes to lastUrl. Returns false only when no PageInfo is
     * made.
     */
    boolean loadScenarioInfo(String pageName) {
        boolean loaded = true;
        PageInfo pageInfo = new PageListBuilder(getApplicationContext(),
                saveData).createPage(pageName, 0);
        if (pageInfo != null) {
            if (pageInfo.getTitle() != null) {
                String htmlData = saveData.buffers[0].toString();
                String htmlData2 = saveData.buffers[1].toString();
                saveData.titleCache = pageInfo.fillChars(htmlData, htmlData2);
            }
            if (pageInfo.getBackground() != null) {
                saveData.lastUrl = pageInfo.getBackground();
            }
        } else {
            loaded = false;
        }
        return loaded;
    }

    /**
     * The leaving page's leaveFromProg script runs before the slot advances, because loadUrl
     * targets whichever view is active at that moment. The turn then follows one of two paths. If
     * the history already has a following entry, the active slot loads it and the next page and
     * its background are preloaded into the next slot after 500 ms and 600 ms. Otherwise the
     * scenario moves on through advancePage and the page is added to the navigator.
     */
    void goNextPage(int mode) {
        navAction = 2;
        lockInputFor(true, 3200L);
        backButtonFlags = false;
        getActiveWebView().loadUrl("javascript:Android.callbackEvalJs(window.km.leaveFromProg(1));");
        advanceSlot();
        // Copies are taken before navigateHistory overwrites the page fields. nextPage must not be
        // null here; onTouchEvent checks that before calling.
        String fromPage = new String(currentPage);
        String toPage = new String(nextPage);
        boolean inHistory = navigateHistory(saveData.historyIndex + 1);
        if (debugToast) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    String.valueOf(fromPage) + " >>>> " + toPage, 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
        int result;
        if (inHistory) {
            result = navigateSlot(currentPage, getActiveSlot());
            advanceHistoryIndex();
            pageNavigator.markAction("next", 0, 100000);
            pageNavigator.commitAction("next", 0, 100000);
            if (getNextPage() != null) {
                if (pagePreloader != null) {
                    pagePreloader.cancel();
                }
                pagePreloader = new PagePreloader(getNextPage(), getNextSlot(), 500);
                pagePreloader.schedule();
            }
            setOverlayBackground("black00.jpg");
            if (getNextPage() != null) {
                String[] bgNames = PlistParser.getArray(saveData.loadMap, getNextPage());
                String bgName;
                if (bgNames != null) {
                    bgName = bgNames[branchIndex];
                } else {
                    bgName = null;
                }
                if (bgName != null) {
                    if (bgPreloader != null) {
                        bgPreloader.cancel();
                    }
                    bgPreloader = new BgPreloader(bgName, getNextSlot(), 600);
                    bgPreloader.schedule();
                }
            }
            logDebug("@^@^[isInHistoryMove]");
        } else {
            advancePage(toPage);
            result = navigateSlot(toPage, getActiveSlot());
            pageNavigator.addPage(toPage, false, false, false);
            advanceHistoryIndex();
            pageNavigator.markAction("next", 0, 100000);
            pageNavigator.commitAction("next", 0, 100000);
            logDebug("@^@^[progressScenario]");
        }
        // When the page was not freshly loaded into the active slot (result 0, 2, 3 or 4), the
        // script flags are set up here on the active view directly.
        if (result != 1) {
            ScriptFlags.init(getActiveSlot(), getActiveWebView(), saveData);
        }
        // The previous transition stops here; callbackEvalJs_isBranchPage starts the next one when
        // the new page reports in. The new page opens at its top.
        stopAnimator();
        getActiveWebView().scrollTo(0, 0);
    }

    /**
     * Mirror of goNextPage. The history steps back one entry, the previous page and its background
     * are preloaded into the previous slot, and the newly active view is scrolled by its remaining
     * distance so the page opens at its end.
     */
    void goPrevPage(int mode) {
        lockInputFor(true, 3200L);
        navAction = 3;
        backButtonFlags = false;
        getActiveWebView().loadUrl("javascript:Android.callbackEvalJs(window.km.leaveFromProg(1));");
        rewindSlot();
        rewindHistoryIndex();
        if (debugToast) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    String.valueOf(currentPage) + " <<<< " + nextPage, 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
        int result = navigateSlot(currentPage, getActiveSlot());
        if (getPreviousPage() != null) {
            if (pagePreloader != null) {
                pagePreloader.cancel();
            }
            pagePreloader = new PagePreloader(getPreviousPage(), getPrevSlot(), 500);
            pagePreloader.schedule();
        }
        setOverlayBackground("black00.jpg");
        if (getPreviousPage() != null) {
            String[] bgNames = PlistParser.getArray(saveData.loadMap, getPreviousPage());
            String bgName;
            if (bgNames != null) {
                bgName = bgNames[branchIndex];
            } else {
                bgName = null;
            }
            if (bgName != null) {
                if (bgPreloader != null) {
                    bgPreloader.cancel();
                }
                bgPreloader = new BgPreloader(bgName, getPrevSlot(), 600);
                bgPreloader.schedule();
            }
        }
        if (result != 1) {
            ScriptFlags.init(getActiveSlot(), getActiveWebView(), saveData);
        }
        stopAnimator();
        int bottom = remainingScrollDistance(getActiveWebView());
        getActiveWebView().scrollTo(0, bottom);
    }

    /**
     * Reloads the entry at historyIndex when the history has one, as for a continued save or a
     * jump. Otherwise it starts a new history from startPage with a "stat" action and index 0.
     */
    void startScene(String startPage) {
        navAction = 1;
        setJumpBlocked(false);
        boolean inHistory = navigateHistory(saveData.historyIndex);
        int result;
        if (saveData.historyIndex >= 0 && inHistory) {
            result = navigateSlot(currentPage, getActiveSlot());
        } else {
            advancePage(startPage);
            result = navigateSlot(startPage, getActiveSlot());
            pageNavigator.addPage(startPage, false, true, false);
            pageNavigator.markAction("stat", 0, 100000);
            pageNavigator.commitAction("stat", 0, 100000);
            saveData.historyIndex = 0;
        }
        if (result != 1) {
            ScriptFlags.init(getActiveSlot(), getActiveWebView(), saveData);
        }
    }

    final String getNextPage() {
        return nextPage;
    }

    private String getPreviousPage() {
        return previousPage;
    }

        /**
         * Releases every tween on the slot and puts its sprite's scale and origin back to fixed
         * values. After three-slot rotation, the slot passed in is the one that will receive the
         * next preloaded page.
         */
        private void clearTweens(int slot) {
            if (brightnessTweens[slot] != null) {
                brightnessTweens[slot].reset();
                brightnessTweens[slot].release();
            }
            brightnessTweens[slot] = null;
            if (slideXTweens[slot] != null) {
                slideXTweens[slot].reset();
                slideXTweens[slot].release();
            }
            slideXTweens[slot] = null;
            if (slideYTweens[slot] != null) {
                slideYTweens[slot].reset();
                slideYTweens[slot].release();
            }
            slideYTweens[slot] = null;
            if (scaleXTweens[slot] != null) {
                scaleXTweens[slot].reset();
                scaleXTweens[slot].release();
            }
            scaleXTweens[slot] = null;
            if (scaleYTweens[slot] != null) {
                scaleYTweens[slot].reset();
                scaleYTweens[slot].release();
            }
            scaleYTweens[slot] = null;

            // renderer
            if (bgRenderer != null) {
                ModelTransform sprite = bgRenderer.getSprite(slot);
                sprite.setScale(0.0f, 0.0f, 0.0f, 1.0f);
                sprite.setOrigin(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }

    final boolean isTimedLock() {
        return timedLock;
    }

    final boolean isJumpBlocked() {
        return jumpBlocked;
    }

    /**
     * Scaled content height minus view height minus scroll offset. Example: content 2000 at scale
     * 1.5 is 3000 px; with height 1200 and scroll 1500 the result is 300. It reaches 0 or below at
     * the bottom.
     */
    private int remainingScrollDistance(WebView w) {
        return (int) (w.getContentHeight() * w.getScale() - w.getHeight() - w.getScrollY());
    }

    /**
     * Writes saveData to saveSlot only while autoSave is on.
     */
    final void saveProgress() {
        if (autoSave) {
            SaveStore.getInstance().saveSlot(getApplicationContext(), saveData, saveSlot);
        }
    }

    /**
     * Hides the GL background before starting the jump screen.
     */
    private void openPageJump() {
        jumpActive = true;
        if (bgRenderer != null) {
            bgRenderer.setVisible(false);
        }
        Intent intent = new Intent(getApplicationContext(), KMPageJumpActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    // the back key is swallowed
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed; its ACTION_UP still reaches the base
        // class.
        return event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Child views see the event first, but their result is ignored, so the drag logic in
        // onTouchEvent runs even when a WebView consumed the touch.
        super.dispatchTouchEvent(event);
        return onTouchEvent(event);
    }

    /**
     * Builds the store prompt for its id with buy and not-buy buttons, sets this activity as its
     * dismiss listener, and keeps it in storeDialog so onPause can dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case kDialogStartMessage: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.Store_StartMessage));
                builder.setPositiveButton(getString(R.string.Store_ButtonBuy),
                        new PageDialogClickListener(this));
                builder.setNegativeButton(getString(R.string.Store_ButtonNotBuy),
                        new NoOpDialogListener(this));
                builder.setCancelable(true);
                AlertDialog storeAlert = builder.create();
                dialog = storeAlert;
                storeAlert.setOnDismissListener(this);
                storeDialog = storeAlert;
                break;
            }
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: the sensor, sound and layouts are released first, then the WebViews, the
        // frame timer, the GL view and renderer, the animators and tweens, and last the
        // preloaders.
        BackgroundHelper.release(findViewById(R.id.KMPage_relativeLayout));
        app3 = null;
        deviceInfo = null;
        saveData = null;
        if (tiltSensor != null) {
            tiltSensor.stop();
        }
        tiltSensor = null;
        if (soundManager != null) {
            soundManager.release();
        }
        soundManager = null;
        if (baseLayout != null) {
            baseLayout.removeAllViews();
        }
        baseLayout = null;
        if (webLayout != null) {
            webLayout.removeAllViews();
        }
        webLayout = null;
        // Each remaining WebView is stopped, its clients are detached and it is destroyed; null
        // entries are skipped.
        for (int i = 0; i < webViews.length; i++) {
            if (webViews[i] != null) {
                webViews[i].stopLoading();
                webViews[i].setWebChromeClient(null);
                webViews[i].setWebViewClient(null);
                unregisterForContextMenu(webViews[i]);
                webViews[i].destroy();
            }
            webViews[i] = null;
        }
        webViews = null;
        for (int i = 0; i < slotPages.length; i++) {
            slotPages[i] = null;
        }
        slotPages = null;
        for (int i = 0; i < webClients2.length; i++) {
            webClients2[i] = null;
        }
        webClients2 = null;
        // The timer is purged and cancelled only when a frame task exists.
        if (frameTask != null) {
            frameTask.cancel();
            frameTimer.purge();
            frameTimer.cancel();
        }
        frameTask = null;
        frameTimer = null;
        frameRunnable = null;
        gestureListener = null;
        gestureDetector = null;
        // The first content child is the GL view that initGlView installed with setContentView.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildAt(0) != null) {
            content.removeViewAt(0);
        }
        if (bgRenderer != null && glView != null) {
            // Removing the GL view above has already ended its GL thread, so the renderer is
            // released here; the queued runnable does nothing.
            glView.queueEvent(new NoOpRunnable(this));
        }
        if (bgRenderer != null) {
            bgRenderer.release();
        }
        bgRenderer = null;
        glView = null;
        slotBgNames = null;
        mainHandler = null;
        if (htmlTask != null) {
            htmlTask.cancel(false);
        }
        htmlTask = null;
        previousPage = null;
        scenarioPage = null;
        currentPage = null;
        nextPage = null;
        selectedPage = null;
        if (animator != null) {
            animator.reset();
            animator.release();
        }
        animator = null;
        if (brightnessTweens != null) {
            for (int i = 0; i < brightnessTweens.length; i++) {
                if (brightnessTweens[i] != null) {
                    brightnessTweens[i].reset();
                    brightnessTweens[i].release();
                }
                brightnessTweens[i] = null;
            }
        }
        brightnessTweens = null;
        if (slideXTweens != null) {
            for (int i = 0; i < slideXTweens.length; i++) {
                if (slideXTweens[i] != null) {
                    slideXTweens[i].reset();
                    slideXTweens[i].release();
                }
                slideXTweens[i] = null;
            }
        }
        slideXTweens = null;
        if (slideYTweens != null) {
            for (int i = 0; i < slideYTweens.length; i++) {
                if (slideYTweens[i] != null) {
                    slideYTweens[i].reset();
                    slideYTweens[i].release();
                }
                slideYTweens[i] = null;
            }
        }
        slideYTweens = null;
        if (scaleXTweens != null) {
            for (int i = 0; i < scaleXTweens.length; i++) {
                if (scaleXTweens[i] != null) {
                    scaleXTweens[i].reset();
                    scaleXTweens[i].release();
                }
                scaleXTweens[i] = null;
            }
        }
        scaleXTweens = null;
        if (scaleYTweens != null) {
            for (int i = 0; i < scaleYTweens.length; i++) {
                if (scaleYTweens[i] != null) {
                    scaleYTweens[i].reset();
                    scaleYTweens[i].release();
                }
                scaleYTweens[i] = null;
            }
        }
        scaleYTweens = null;
        if (pagePreloader != null) {
            pagePreloader.cancel();
        }
        pagePreloader = null;
        if (bgPreloader != null) {
            bgPreloader.cancel();
        }
        bgPreloader = null;
        nameInputLayout = null;
        nameInputHandler = null;
        jumpIconView = null;
        pageNavigator = null;
        storeDialog = null;
        infoTextView = null;
        logBuffer = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Pauses the GL view, sound and shake detector, and dismisses the store dialog if one was
     * created.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (useGlMode == 0 && glView != null) {
            glView.onPause();
        }
        if (soundManager != null) {
            soundManager.pause();
        }
        if (tiltSensor != null) {
            tiltSensor.stop();
        }
        if (storeDialog != null) {
            storeDialog = null;
            dismissDialog(kDialogStartMessage);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Resumes what onPause stopped. The shake detector is restarted even when it has not been
     * enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (useGlMode == 0 && glView != null) {
            glView.onResume();
        }
        if (soundManager != null) {
            soundManager.resume();
        }
        if (tiltSensor != null) {
            tiltSensor.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Dragging 180px beyond the top or bottom edge of the page turns it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event before the drag logic.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // A new gesture puts both anchors at the touch point and refreshes the stored edge
            // readings so the first move compares against this gesture.
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                touchStartY = event.getY();
                swipeDeltaX = touchStartX;
                swipeDeltaY = touchStartY;
                swipeAnchorUp = touchStartY;
                swipeAnchorDown = touchStartY;
                updateTopEdgeState(getActiveWebView());
                updateBottomEdgeState(getActiveWebView());
                break;
            }
            // Only records the drag distance; page turns happen during moves.
            case MotionEvent.ACTION_UP: {
                float x = event.getX();
                float y = event.getY();
                swipeDeltaX = x - touchStartX;
                swipeDeltaY = y - touchStartY;
                break;
            }
            // When an edge is just reached (state 1), its anchor moves to the current y, so the
            // 180 px is measured from where the edge was reached. Example: the bottom is reached
            // with the finger at y 900; dragging up to 720 gives -180 and turns the page forward.
            case MotionEvent.ACTION_MOVE: {
                event.getX();
                float y = event.getY();
                int topState = updateTopEdgeState(getActiveWebView());
                int bottomState = updateBottomEdgeState(getActiveWebView());
                if (topState == 1) {
                    swipeAnchorUp = y;
                }
                if (bottomState == 1) {
                    swipeAnchorDown = y;
                }
                // Pages turn only when jumps are not blocked, input is not locked and no
                // transition is waiting for its script callback (navAction 0).
                if (!isJumpBlocked() && !isTimedLock() && navAction == 0) {
                    String nextHistoryPage = getNextHistoryPage();
                    float downDelta = y - swipeAnchorDown;
                    boolean moved;
                    // A forward turn needs the bottom edge, a drag of 180 px upward, a next page,
                    // and on a branch page an existing following history entry.
                    if (bottomState != 0 && downDelta <= -180.0f && nextPage != null
                            && (branchCount == 0 || nextHistoryPage != null)) {
                        goNextPage(0);
                        // The anchor moves to the current point so a continued drag must cover
                        // another 180 px.
                        swipeAnchorDown = y;
                        moved = true;
                    } else {
                        moved = false;
                    }
                    float upDelta = y - swipeAnchorUp;
                    if (topState != 0 && upDelta >= 180.0f && previousPage != null) {
                        goPrevPage(0);
                        swipeAnchorUp = y;
                        moved = true;
                    }
                    // Progress is saved after any turn.
                    if (moved) {
                        saveProgress();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Lifting a second finger opens the jump screen unless jumps are blocked; the timed lock
        // does not stop it.
        if (!isJumpBlocked() && (event.getAction() & 0xff) == MotionEvent.ACTION_POINTER_UP) {
            openPageJump();
        }
        return super.onTouchEvent(event);
    }

    class JsBridge {
        final KMPageActivity page = KMPageActivity.this;
        String jumpTarget;
        String lastArgument;
        /**
         * Icon top divided by the WebView height, kept as a fraction of the view.
         */
        private float jumpIconRatio;
        int jumpIconTop;
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void Logd(String s1) {
        }

        /**
         * Ignores its arguments and starts a forward slide.
         */
        @JavascriptInterface
        public void altBranch_(String s1, int i) {
            KMPageActivity.this.startSlideAnimator();
        }

        @JavascriptInterface
        public void callPageJavaScriptEnd_() {
        }

        @JavascriptInterface
        public void callbackEvalJs(String s1) {
        }

        @JavascriptInterface
        public void callbackEvalJs_enterFromProg(String s1) {
        }

        /**
         * s1 is a JSON matrix whose first row holds the command and its argument. Input locks for
         * 800 ms on any click, and for 4800 ms once a jump to another page starts. A jumpFunc
         * without a page name can instead return to the start or to the title screen.
         */
        @JavascriptInterface
        public void callbackEvalJs_hitOnclick(String s1) {
            if (s1 != null && s1.length() > 0) {
                lockInputFor(true, 800L);
                String[][] args = JsonUtil.parseStringMatrix(s1);
                String command = args[0][0];
                String argument = args[0][1];
                lastArgument = argument;
                if (command.equals("jumpFunc")) {
                    navAction = 4;
                    // Page names are two lower-case letters followed by four digits, such as
                    // "ab1234"; the first match anywhere in the raw JSON is used.
                    Matcher matcher = Pattern.compile("[a-z]{2}[0-9]{4}").matcher(s1);
                    if (matcher.find()) {
                        String page = matcher.group();
                        jumpTarget = page;
                        if (page != null && !page.equals(currentPage)) {
                            lockInputFor(true, 4800L);
                            String decoded = Uri.decode(args[2][0]);
                            // Values in CSS px are scaled by density. Example: density 2 and top
                            // 300 give 600; the icon top is 600 - 160 - 96 = 344, and with a
                            // height of 1280 the ratio is 0.26875.
                            int top = (int) (Integer.parseInt(args[1][1]) * deviceInfo.getDensity());
                            int bottom = (int) (Integer.parseInt(args[1][3]) * deviceInfo.getDensity());
                            jumpIconTop = (int) (top - 80.0f * deviceInfo.getDensity()
                                    - 48.0f * deviceInfo.getDensity());
                            jumpIconRatio = (float) jumpIconTop / webViewHeight;
                            runOnUiThread(new PageTransitionRunnable(this, decoded));
                        }
                    } else if (Pattern.compile("returnStart").matcher(argument).find()) {
                        runOnUiThread(new PageFadeRunnable(this));
                    } else if (Pattern.compile("returnTitle").matcher(argument).find()) {
                        // Returns to the title screen over the existing activity stack and saves
                        // progress.
                        Intent intent = new Intent(getApplicationContext(), KMTitleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        saveProgress();
                    }
                } else if (command.equals("nameInput")) {
                    // Locks input with no time limit. Posting through nameInputHandler runs the
                    // focus step on the UI thread.
                    lockInputFor(true, Long.MAX_VALUE);
                    nameInputHandler.post(new FocusInputRunnable(this));
                } else if (command.equals("alert")) {
                    // The argument, with semicolons removed, is evaluated as window.<argument>,
                    // and its result is sent back through callbackEvalJs.
                    final String js = "javascript:Android.callbackEvalJs(window." + argument.replace(";", "") + ");";
                    // The bridge runs on its own thread; the WebView takes calls on the UI thread only.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getActiveWebView().loadUrl(js);
                        }
                    });
                }
            }
        }

        /**
         * An empty string counts as 0 branches; other text must be an integer. Each script phase
         * callback records its phase in ScriptFlags and posts the next step to the UI thread. This
         * one also starts the transition chosen by navAction and resets navAction to 0, which
         * allows drag turns again.
         */
        @JavascriptInterface
        public void callbackEvalJs_isBranchPage(String s1) {
            branchCount = s1.equals("") ? 0 : Integer.valueOf(s1).intValue();
            ScriptFlags.setPhase(ScriptFlags.PHASE_BRANCH);
            switch (navAction) {
                case 1:
                    startFadeAnimator();
                    break;
                case 2:
                    // After a forward turn, the slot after the new active one is the old previous
                    // slot, which is about to be reused.
                    clearTweens(getNextSlot());
                    startSlideAnimator();
                    break;
                case 3:
                    clearTweens(getPrevSlot());
                    startSlideAnimatorBack();
                    break;
                // A jump only clears the reused slot; no slide starts here.
                case 4:
                    clearTweens(getNextSlot());
                    break;
                default:
                    break;
            }
            navAction = 0;
            runOnUiThread(new LoadFromProgRunnable(this));
        }

        @JavascriptInterface
        public void callbackEvalJs_loadFromProg(String s1) {
            ScriptFlags.setPhase(ScriptFlags.PHASE_LOAD);
            runOnUiThread(new AutoAdvanceRunnable(this));
        }

        /**
         * Like the jumpFunc branch of callbackEvalJs_hitOnclick, but s1 is a flat array holding
         * the command and its argument.
         */
        @JavascriptInterface
        public void callbackEvalJs_onNameInputFromProg(String s1) {
            String[] args = JsonUtil.parseStringArray(s1);
            String command = args[0];
            lastArgument = args[1];
            if (command.equals("jumpFunc")) {
                navAction = 4;
                Matcher matcher = Pattern.compile("[a-z]{2}[0-9]{4}").matcher(s1);
                if (matcher.find()) {
                    String page = matcher.group();
                    jumpTarget = page;
                    if (page != null && !page.equals(currentPage)) {
                        lockInputFor(true, 4800L);
                        runOnUiThread(new NameInputJumpRunnable(this));
                    }
                }
            }
        }

        @JavascriptInterface
        public void callbackEvalJs_playFromProg(String s1) {
        }

        @JavascriptInterface
        public void callbackEvalJs_setScriptFlagsFromProg(String s1) {
            ScriptFlags.setPhase(ScriptFlags.PHASE_FLAGS);
            runOnUiThread(new IsBranchPageRunnable(this));
        }

        /**
         * The crossfade variants use a player pair and the fade-in variants use a single player.
         * Every volume is scaled by the volume setting, for example 0.8 × 0.5 gives 0.4. Each
         * change* method makes the same call as the matching play* method.
         */
        @JavascriptInterface
        public void changeBgm_volume_crossfade_repeat_(String path, float volume, float fadein, float fadeout, int loop) {
            if (soundManager != null) {
                soundManager.getPrimaryPair().play(path, volume * volumeScale, fadein, fadeout, loop);
            }
        }

        @JavascriptInterface
        public void changeBgm_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            if (soundManager != null) {
                soundManager.getPrimaryPlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void changeEnv_volume_crossfade_repeat_(String path, float volume, float fadein, float fadeout, int loop) {
            if (soundManager != null) {
                soundManager.getSecondaryPair().play(path, volume * volumeScale, fadein, fadeout, loop);
            }
        }

        @JavascriptInterface
        public void changeEnv_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            if (soundManager != null) {
                soundManager.getSecondaryPlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void changeSe_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            // Sound effects stay silent while backButtonFlags is set.
            if (!backButtonFlags && soundManager != null) {
                soundManager.getSePlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void chargeAlert_(String s1) {
            runOnUiThread(new ShowProgressRunnable(this));
        }

        @JavascriptInterface
        public void fltBranch_(String effectName, int soundResId, float time) {
            // Time is given in seconds: 1.5 becomes 1500 ms.
            startTransition(effectName, soundResId, "black00.jpg", (int) (1000.0f * time), 0);
        }

        @JavascriptInterface
        public boolean isBuy() {
            return PageData.isAvailable(getApplicationContext());
        }

        @JavascriptInterface
        public boolean isPageSelected_(String page) {
            // True for any page with a linkMap entry, which advanceHistoryIndex adds to each page
            // it moves to.
            return saveData.linkMap.get(page) != null;
        }

        @JavascriptInterface
        public void logdf(float f1) {
        }

        @JavascriptInterface
        public void logdi(int i) {
        }

        @JavascriptInterface
        public void logdx(String s1) {
        }

        @JavascriptInterface
        public void logx(String s1) {
        }

        /**
         * The page loads into the active slot without advancing the slot or the history index, on
         * the UI thread, where the WebViews and the page fields are used.
         */
        @JavascriptInterface
        public void pageJump(final String page) {
            runOnUiThread(new Runnable() {
                public void run() {
                    advancePage(page);
                    navigateSlot(page, getActiveSlot());
                    pageNavigator.addPage(page, false, false, false);
                    pageNavigator.markAction("jump", 0, 100000);
                    pageNavigator.commitAction("jump", 0, 100000);
                }
            });
        }

        @JavascriptInterface
        public void playBgm_volume_crossfade_repeat_(String path, float volume, float fadein, float fadeout, int loop) {
            if (soundManager != null) {
                soundManager.getPrimaryPair().play(path, volume * volumeScale, fadein, fadeout, loop);
            }
        }

        @JavascriptInterface
        public void playBgm_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            if (soundManager != null) {
                soundManager.getPrimaryPlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void playEnv_volume_crossfade_repeat_(String path, float volume, float fadein, float fadeout, int loop) {
            if (soundManager != null) {
                soundManager.getSecondaryPair().play(path, volume * volumeScale, fadein, fadeout, loop);
            }
        }

        @JavascriptInterface
        public void playEnv_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            if (soundManager != null) {
                soundManager.getSecondaryPlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void playMovie_mw_mh_oy_rep_(String s1, int i, int i1, int i2, int i3) {
        }

        @JavascriptInterface
        public void playSe_volume_fadein_repeat_(String path, float volume, float fadein, int loop) {
            if (!backButtonFlags && soundManager != null) {
                soundManager.getSePlayer().play(path, volume * volumeScale, fadein, 0.0f, loop);
            }
        }

        @JavascriptInterface
        public void playVibrate_() {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
        }

        @JavascriptInterface
        public void pushSecretPage_(String s1) {
            // Uses the same page-name pattern as jumpFunc. For a page other than the current one,
            // it arms the shake detector with a fresh count and a TransitionListener for that
            // target.
            Matcher matcher = Pattern.compile("[a-z]{2}[0-9]{4}").matcher(s1);
            if (matcher.find()) {
                String page = matcher.group();
                jumpTarget = page;
                if (page != null && !page.equals(currentPage)) {
                    tiltSensor.setListener(new TransitionListener(this));
                    tiltSensor.setCount(0);
                    tiltSensor.setEnabled(true);
                }
            }
        }

        @JavascriptInterface
        public void pushSelectPage_(String page) {
            // The chosen page becomes both nextPage and scenarioPage and is recorded with a "push"
            // action; the current page is ignored.
            if (page != null && !page.equals(currentPage)) {
                logDebug("@@@@[#JS] : pushSelectPage : >>>>>>> nextPage = " + page);
                selectedPage = page;
                setNextPage(page, true);
                pageNavigator.addPage(page, false, false, false);
                pageNavigator.markAction("push", 0, 100000);
                pageNavigator.commitAction("push", 0, 100000);
            }
        }

        @JavascriptInterface
        public void returnStart_() {
        }

        @JavascriptInterface
        public void returnTitle_() {
        }

        @JavascriptInterface
        public void rotateBg_rot_cx_cy_time_(float f1, float f2, float f3, float f4) {
        }

        @JavascriptInterface
        public void rotateBg_rot_rot_cx_cy_time_(float f1, float f2, float f3, float f4, float f5) {
        }

        /**
         * Scales are stored as reciprocals: sx=2 gives a sprite scale of 0.5. The time is in
         * seconds, so 0 applies at once. Any running tween on that property is released before
         * being replaced.
         */
        @JavascriptInterface
        public void scaleBg_sx_sy_cx_cy_time_(float sx, float sy, float cx, float cy, float time) {
            if (bgRenderer != null) {
                if (time == 0.0f) {
                    ModelTransform sprite = bgRenderer.getSprite(getActiveSlot());
                    sprite.setScaleX(1.0f / sx);
                    sprite.setScaleY(1.0f / sy);
                } else {
                    int slot = getActiveSlot();
                    if (scaleXTweens[slot] != null) {
                        scaleXTweens[slot].reset();
                        scaleXTweens[slot].release();
                        scaleXTweens[slot] = null;
                    }
                    // Each tween starts from the sprite's present value, so a call that interrupts
                    // another continues from where that tween stopped.
                    scaleXTweens[slot] = new TweenAnimator(bgRenderer.getSprite(slot),
                            bgRenderer.getSprite(slot).getScaleX(), 1.0f / sx, (int) (1000.0f * time), 0, 1,
                            fps, 64);
                    scaleXTweens[slot].start(0);
                    if (scaleYTweens[slot] != null) {
                        scaleYTweens[slot].reset();
                        scaleYTweens[slot].release();
                        scaleYTweens[slot] = null;
                    }
                    scaleYTweens[slot] = new TweenAnimator(bgRenderer.getSprite(slot),
                            bgRenderer.getSprite(slot).getScaleY(), 1.0f / sy, (int) (1000.0f * time), 0, 1,
                            fps, 128);
                    scaleYTweens[slot].start(0);
                }
            }
        }

        @JavascriptInterface
        public void setBg_(String key, String s2, String s3) {
            // Acts only outside GL mode, where mainHandler exists; it posts the change to that
            // handler.
            if (useGlMode != 0) {
                mainHandler.post(new SetBackgroundRunnable(this, key));
            }
        }

        @JavascriptInterface
        public void setBrightness_(float value, float time) {
            if (bgRenderer != null) {
                if (time == 0.0f) {
                    // Example: value 0.25 with a brightness setting of 0.8 gives 0.6.
                    bgRenderer.getSprite(getActiveSlot()).setBrightness((1.0f - value) * brightnessScale);
                } else {
                    // The timed path tweens from the sprite's present brightness to the same
                    // scaled target as the instant path.
                    int slot = getActiveSlot();
                    if (brightnessTweens[slot] != null) {
                        brightnessTweens[slot].reset();
                        brightnessTweens[slot].release();
                        brightnessTweens[slot] = null;
                    }
                    brightnessTweens[slot] = new TweenAnimator(bgRenderer.getSprite(slot),
                            bgRenderer.getSprite(slot).getBrightness(), (1.0f - value) * brightnessScale, (int) (1000.0f * time), 0, 1,
                            fps, 256);
                    brightnessTweens[slot].start(0);
                }
            }
        }

        @JavascriptInterface
        public void setFlag_(String key, int value) {
            // Writes into the same indexMap as the flags set in initScene.
            saveData.indexMap.put(key, value);
        }

        @JavascriptInterface
        public void showToast(String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void slideBg_x_y_time_(float x, float y, float time) {
            if (bgRenderer != null) {
                if (time == 0.0f) {
                    ModelTransform sprite = bgRenderer.getSprite(getActiveSlot());
                    sprite.setScaleX(x);
                    sprite.setScaleY(y);
                } else {
                    int slot = getActiveSlot();
                    if (slideXTweens[slot] != null) {
                        slideXTweens[slot].reset();
                        slideXTweens[slot].release();
                        slideXTweens[slot] = null;
                    }
                    slideXTweens[slot] = new TweenAnimator(bgRenderer.getSprite(slot),
                            bgRenderer.getSprite(slot).getScaleX(), x, (int) (1000.0f * time), 0, 1, fps, 16);
                    slideXTweens[slot].start(0);
                    if (slideYTweens[slot] != null) {
                        slideYTweens[slot].reset();
                        slideYTweens[slot].release();
                        slideYTweens[slot] = null;
                    }
                    slideYTweens[slot] = new TweenAnimator(bgRenderer.getSprite(slot),
                            bgRenderer.getSprite(slot).getScaleY(), y, (int) (1000.0f * time), 0, 1, fps, 32);
                    slideYTweens[slot].start(0);
                }
            }
        }

        @JavascriptInterface
        public void slideBg_x_y_x_y_time_(float f1, float f2, float f3, float f4, float f5) {
        }

        @JavascriptInterface
        public void stopBgm_fadeout_(float fadeout) {
            if (soundManager != null) {
                soundManager.getPrimaryPlayer().fadeTo(fadeout);
            }
        }

        @JavascriptInterface
        public void stopEnv_fadeout_(float fadeout) {
            if (soundManager != null) {
                soundManager.getSecondaryPlayer().fadeTo(fadeout);
            }
        }

        @JavascriptInterface
        public void stopSe_fadeout_(float fadeout) {
            if (soundManager != null) {
                soundManager.getSePlayer().fadeTo(fadeout);
            }
        }

        @JavascriptInterface
        public void stopSound_() {
            // Fades all three players, music, effects and ambient, to 0.
            if (soundManager != null) {
                soundManager.getPrimaryPlayer().fadeTo(0.0f);
                soundManager.getSePlayer().fadeTo(0.0f);
                soundManager.getSecondaryPlayer().fadeTo(0.0f);
            }
        }

        @JavascriptInterface
        public void testYsXX(float f1, int i, String s1) {
        }

        @JavascriptInterface
        public void transitionBranch_(String effectName, int soundResId, String speedStr, float time, int effectMode) {
            // Time in seconds becomes durationMs, for example 0.4 gives 400.
            startTransition(effectName, soundResId, speedStr, (int) (1000.0f * time), effectMode);
        }
    }

    /**
     * Timer-driven transition. setupTimer builds a daemon Timer with a PeriodicUiTask and an
     * AnimationFrameRunnable, start schedules that task every periodMs, and release cancels it.
     * Mode, distance, offset and repeat count come from the constructor. layoutSlot and
     * applyLayerTween place a slot's WebView and sprite at a given progress.
     */
    class SlotAnimator {
        final KMPageActivity page = KMPageActivity.this;
        private Timer timer;
        private TimerTask timerTask;
        Runnable tickRunnable;
        int mode;
        int distance;
        private int fps;
        private int offset;
        int repeatCount;
        private int interpolatorType;
        Interpolator interpolator;
        int delayMs;
        int periodMs;
        int tick;
        int lastTick;
        long lastFrameTime;
        long frameStart;
        long startTime;
        float startValue;
        float endValue;
        int running;
        long lastStep;
        int phaseA;
        int phaseB;
        int phaseC;

        /**
         * Delegates every setting to configure.
         */
        public SlotAnimator(float startValue, float endValue, int mode, int distance, int offset, int repeatCount,
                int interpolatorType, int fps) {

            configure(startValue, endValue, mode, distance, offset, repeatCount, interpolatorType, fps);
        }

        final void layoutSlot(int slot, float fromX, float toX, float offsetX,
                float progress) {
            WebView view = webViews[slot];

            // The slot slides horizontally between fromX and toX by progress. For example,
            // from 0 to -720 at 0.5 gives left = -360.
            int left = (int) getAnimationValue(fromX, toX, progress);
            view.layout(left, 0, webViewWidth + left, webViewHeight + 0);

        }

        /**
         * Only the X offset is interpolated; height scale, alpha and layer are set as given. Does
         * nothing without a renderer.
         */
        final void applyLayerTween(int slot, float fromX, float toX, float heightScale, float progress,
                float alpha,
                int layer) {
            if (bgRenderer != null) {
                ModelTransform sprite = bgRenderer.getSprite(slot);

                sprite.setOffsetX(getAnimationValue(fromX, toX, progress));
                sprite.setHeightScale(heightScale);
                sprite.setAlpha(alpha);
                sprite.setLayer(layer);

            }
        }

        final boolean canStart() {
            return true;
        }

        final boolean canStop() {
            return true;
        }

        /**
         * Linear interpolation: from 10 to 20 at 0.25 gives 12.5.
         */
        public float getAnimationValue(float from, float to, float progress) {
            return (to - from) * progress + from;
        }

        /**
         * Only clears the running flag; the timer is stopped by release, which stopAnimator calls
         * right after.
         */
        public void reset() {
            this.running = 0;
        }

        public void setStartValue(float value) {
            this.startValue = value;
        }

        public void configure(float startValue, float endValue, int mode, int distance, int offset, int repeatCount,
                int interpolatorType, int fps) {
            setStartValue(startValue);
            setEndValue(endValue);
            setFps(fps);
            setInterpolatorType(interpolatorType);

            setupTimer(mode, distance, offset, repeatCount);

        }

        /**
         * The task is scheduled with no initial delay; delayMs is only stored here. A TimerTask
         * can be scheduled once, so start must not be called twice on one instance, and after
         * release the null timer makes it do nothing.
         */
        public void start(int delayMs) {
            this.delayMs = delayMs;
            tick = 0;
            running = 1;

            startTime = System.currentTimeMillis();

            if(timer != null) {
                timer.scheduleAtFixedRate(timerTask, 0, periodMs);
            }

        }

        public void setSlotAlpha(int slot, float alpha) {

            ViewAnimationHelper.setAlpha(webViews[slot], alpha);
        }

        public void fadeSlot(int slot, float fromAlpha, float toAlpha, int durationMs) {

            ViewAnimationHelper.animateAlpha(webViews[slot], fromAlpha,
                    toAlpha, durationMs, 0);
        }

        /**
         * Resets counters and phases and creates a new Timer, task and frame runnable.
         */
        public void setupTimer(int mode, int distance, int offset, int repeatCount) {

            setMode(mode);
            setDistance(distance);
            setOffset(offset);
            setRepeatCount(repeatCount);

            delayMs = 0;
            tick = 0;
            lastTick = 0;
            running = 0;
            lastStep = 0;

            phaseA = 0;

            phaseB = 0;

            phaseC = 0;

            timer = new Timer(true);

            timerTask = new PeriodicUiTask(this);
            tickRunnable = new AnimationFrameRunnable(this);
            startTime = System.currentTimeMillis();
        }

        /**
         * Cancels and purges the timer and drops the task, runnable and interpolator.
         */
        public void release() {
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if(tickRunnable != null) {
                tickRunnable = null;
            }
            
            if(timerTask != null) {
                timerTask = null;
            }

            if(interpolator != null) {
                interpolator = null;
            }
        }

        public void setEndValue(float value) {
            this.endValue = value;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setFps(int fps) {
            this.fps = fps;
            // fps must not be 0. Integer division makes 60 fps a 16 ms period.
            this.periodMs = 1000 / fps;

        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        /**
         * Type 0 selects decelerate and 1 accelerate-decelerate; any other type leaves the
         * interpolator null.
         */
        public void setInterpolatorType(int interpolatorType) {
            this.interpolatorType = interpolatorType;
            this.interpolator = null;
            switch (interpolatorType) {
            case 0:
                this.interpolator = new DecelerateInterpolator();
                break;
            case 1:
                this.interpolator = new AccelerateDecelerateInterpolator();
                break;
            default:
                break;
            }
        }
    }

   /**
    * Loads a background into a slot after a delay. The Handler is created in schedule, so schedule
    * must run on a thread with a Looper; the page-turn methods call it on the UI thread. cancel
    * removes a pending load, and a second call does nothing.
    */
   class BgPreloader {
	     final KMPageActivity page = KMPageActivity.this;
	     private Handler handler;
	     private Runnable task;
	     String bgName;
	     int slotIndex;
	     private int delayMs;
	     
	     public BgPreloader(String backgroundName, int slotIndex, int delayMs) {
	         this.bgName = backgroundName;
	         this.slotIndex = slotIndex;
	         this.delayMs = delayMs;
	     }

	     public void schedule() {
	         task = new LoadPageRunnable(this);
	         handler = new Handler();
	         handler.postDelayed(task, delayMs);
	     }
	     
	     public void cancel() {
	         if (handler != null)
	             handler.removeCallbacks(task);
	         handler = null;
	         task = null;
	     }
	}

   /**
    * Loads a page into a slot after a delay, with the same Handler rule and cancel behaviour as
    * BgPreloader, posting RefreshPageRunnable instead.
    */
   class PagePreloader {
	     final KMPageActivity page = KMPageActivity.this;
	     private Handler handler;
	     private Runnable task;
	     String pageName;
	     int slotIndex;
	     private int delayMs;
	     
	     public PagePreloader(String pageName, int slotIndex, int delayMs) {
	         this.pageName = pageName;
	         this.slotIndex = slotIndex;
	         this.delayMs = delayMs;
	     }

	     public void schedule() {
	         task = new RefreshPageRunnable(this);
	         handler = new Handler();
	         handler.postDelayed(task, delayMs);
	     }
	     
	     public void cancel() {
	         if (handler != null)
	             handler.removeCallbacks(task);
	         handler = null;
	         task = null;
	     }
	}
}
