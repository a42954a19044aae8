/*
 * Shows the pages as a row of large thumbnails with a smaller strip of the same pages below. The
 * user can scroll either strip, the two are kept in step, and a text view shows the title of the
 * page nearest the thumbnail offset. onCreate loads the page list from the shared save data and
 * builds both strips with transparent spacers at their ends. It wires one click listener to the
 * toolbar and the thumbnails and posts a snap runnable on a Handler. computeChapterIndex turns
 * thumbnail offsets into page indexes, using cells a third of the screen wide. onDestroy drops the
 * views, the listeners and the posted runnable.
 */
package jp.pelvinor.ssn.kama.page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.View.KMHorizontalScrollView;
import jp.pelvinor.ssn.kama.ja.View.ThumbHolder;
import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.device.DeviceInfo;
import jp.pelvinor.ssn.kama.ja.graphics.TextureMatrix;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.pages.PageInfo;
import jp.pelvinor.ssn.kama.ja.pages.PageListBuilder;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

public class KMPageJumpActivity extends BaseActivity implements
		KMHorizontalScrollView.ScrollViewListener {

	private ImageButton[] thumbButtons;
	private ImageView[] listButtons;
	
	/**
	 * One holder per thumbnail button in strip order, including the two spacers, whose PageInfo is
	 * null.
	 */
	ArrayList<ThumbHolder> thumbItems;
	
	private KMApplication application;
	private DeviceInfo settings;
	PageData saveData;
	KMHorizontalScrollView thumbScrollView;
	KMHorizontalScrollView listScrollView;
	/**
	 * Set in onCreate and on the first back press; while it is true, a back press schedules
	 * nothing.
	 */
	boolean navigationLocked = false;
	
	private RelativeLayout rootLayout;
	private ImageView backgroundView;
	
	/**
	 * Number of real pages in the thumbnail strip, which is thumbItems without its two spacers.
	 */
	int thumbPageCount;
	PageListBuilder chapterRepository;
	private View.OnClickListener commonClickListener;
	private TextView chapterTitleView;
	private int thumbContentWidth;
	private int listContentWidth;
	/**
	 * Cell widths are a third and a fifth of the screen width, so an offset in one strip is 5/3 of
	 * the matching offset in the other.
	 */
	int thumbItemWidth;
	int listItemWidth;
	/**
	 * True between ACTION_DOWN and ACTION_UP, as seen by onTouchEvent.
	 */
	boolean touching = false;
	/**
	 * Reset to 0 in onCreate and on every ACTION_DOWN.
	 */
	int snapState;
	
	Handler handler;
	Runnable updateRunnable;

	int thumbScrollOffset;
	int listScrollOffset;

	int thumbLastX;
	int listLastX;
	int scrollSyncState;
	
	// Keeps the thumbnail strip and the list strip scrolled in step (thumb items are 5/3 the width of list items)
	@Override
	public void onScrollChanged(HorizontalScrollView v, int l, int t, int oldl, int oldt){
		if(v == thumbScrollView){
			showChapterTitle(v.getScrollX(),thumbPageCount, chapterRepository.getPages());
			// Example on a 720 px wide screen: thumb offset 480 (two 240 px cells) maps to list
			// offset 288 (two 144 px cells).
			int x = v.getScrollX() * 3 / 5;
			
			// A strip already in step is not moved, so the rounding can't push this one back.
			if (listScrollView.getScrollX() * 5 / 3 != v.getScrollX()) {
				listScrollView.scrollTo(x, listScrollView.getScrollY());
			}
		}
		if(v == listScrollView){
			// Reverse mapping: list offset 288 becomes thumb offset 480. The title is updated only
			// in the thumbnail branch above.
			int x = v.getScrollX() * 5 / 3;

			if (thumbScrollView.getScrollX() * 3 / 5 != v.getScrollX()) {
				thumbScrollView.scrollTo(x, thumbScrollView.getScrollY());
			}
		}
	}
	
	private LinearLayout.LayoutParams createLayoutParams(int w, int h){
		return new LinearLayout.LayoutParams(w, h);
	}
	
	/**
	 * Fades the root layout and each of its direct children from alpha 1 to 0 over the given
	 * duration.
	 */
	void animateLayout(int duration) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.pageJump_RelativeLayout);
		ViewAnimationHelper.animateAlpha(layout, 1F, 0F, duration, 0);

		for (int i = 0; i < layout.getChildCount(); i++) {
			ViewAnimationHelper.animateAlpha(layout.getChildAt(i), 1F, 0F, duration, 0);
		}
	}
	
	/**
	 * Turns a thumbnail scroll offset into a page index and shows that page's title, with the two
	 * name buffers from the save data filled in. The repository must not be empty, or the list
	 * lookup throws.
	 */
	private void showChapterTitle(int currentOffset, int pageCount, ArrayList<PageInfo> repository) {
		int chapterIndex = computeChapterIndex(currentOffset, pageCount);
		PageInfo chapter = repository.get(chapterIndex);
		chapterTitleView.setText(chapter.fillChars(saveData.buffers[0].toString(),
				saveData.buffers[1].toString()));
	}

	/**
	 * Builds a new ImageButton that shows the named bitmap stretched to w by h, appends it to
	 * rootView and records it in holder together with info. If the bitmap can't be loaded, the
	 * button is still added without an image, so strip positions stay in page order.
	 */
	private void addThumbButton(ImageButton button, String imageName, View.OnClickListener listener, LinearLayout rootView, int w, int h, ArrayList<ThumbHolder> holder, PageInfo info){
		button = new ImageButton(getApplicationContext());
		Bitmap bmp = ResourceLoader.loadBitmap(getApplicationContext(),imageName);
		if(bmp != null){
			button.setImageBitmap(bmp);
		}
		button.setScaleType(ScaleType.FIT_XY);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(listener);
		rootView.addView(button,createLayoutParams(w, h));
		holder.add(new ThumbHolder(button, info));
	}
	
	/**
	 * Like addThumbButton, but adds a plain image with no click listener and no holder entry.
	 */
	private void addThumbImage(ImageView button, String imageName, LinearLayout rootView, int w, int h){
		button = new ImageView(getApplicationContext());
		Bitmap bmp = ResourceLoader.loadBitmap(getApplicationContext(),imageName);
		if(bmp != null){
			button.setImageBitmap(bmp);
		}
		button.setScaleType(ScaleType.FIT_XY);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		rootView.addView(button,createLayoutParams(w, h));
	}
	
	// Runs the given command after a short delay
	void runDelayedCommand(String command) {
		// The Handler is bound to the calling thread's looper, so the command runs 500 ms later on
		// that thread.
		new Handler().postDelayed(new OpenPageIntentRunnable(this, command), 500L);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the first back press schedules "back"; later presses are consumed until
		// navigationLocked is cleared. The event never reaches the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(!navigationLocked){
				navigationLocked = true;
				runDelayedCommand("back");
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// The result of the normal dispatch is discarded and onTouchEvent is always called, so
		// touch state is tracked even for touches that a scroll view consumes. The method returns
		// whatever onTouchEvent reports.
		super.dispatchTouchEvent(event);
		return onTouchEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmpage_jump);
		// Back is ignored from the start until navigationLocked is reset. A runnable is posted to
		// run 2000 ms later.
		navigationLocked = true;
		new Handler().postDelayed(new ClearJumpLockRunnable(this), 2000L);
		
		touching = false;
		application = (KMApplication)getApplication();
		settings = application.getDeviceInfo();
		saveData = application.getGameData();
		
		int w = settings.getScreenWidth(), h = settings.getScreenHeight();
		// On a 720 px wide screen, thumbnail cells are 240 px and list cells 144 px; integer
		// division drops any remainder.
		thumbItemWidth = settings.getScreenWidth() / 3;
		listItemWidth = settings.getScreenWidth() / 5;
		
		chapterRepository = new PageListBuilder(getApplicationContext(), saveData);
		chapterRepository.loadPages();
		int pageCount = chapterRepository.getPageCount();
		// Total strip widths without spacers: 5 pages give 1200 and 720 px on that screen.
		thumbContentWidth = thumbItemWidth * pageCount;
		listContentWidth = pageCount * listItemWidth;
		
		// The page at the save data's history index supplies the cached title, used as the save
		// screen's dialog title, and the last background. A missing page or field leaves the old
		// cached value in place.
		PageInfo info = chapterRepository.findPage(saveData.historyIndex);
		if (info != null) {
			if (info.getTitle() != null) {
				saveData.titleCache = info.fillChars(saveData.buffers[0].toString(),
						saveData.buffers[1].toString());
			}
			if (info.getBackground() != null) {
				saveData.lastUrl = info.getBackground();
			}
		}
		
		ImageView chapterTitle = (ImageView)findViewById(R.id.pageJump_imageView_chapterTitle);
		chapterTitle.setScaleType(ScaleType.CENTER_CROP);

		// One of these names is picked at random each time the screen is created; its _l and _r
		// variants are the swipe images.
		final String texNames[] = {
				"bg_a",
				"bg_b",
				"bg_c",
				"bg_d",
				"bg_e",
				"bg_f",
				"bg_g"
		};

		rootLayout = (RelativeLayout)findViewById(R.id.pageJump_RelativeLayout);
		
		Random rand = new Random(); 
		int n = rand.nextInt(texNames.length);
		backgroundView = (ImageView)findViewById(R.id.pageJump_imageViewBg);
		String texFile = texNames[n];
		Bitmap bg = ResourceLoader.loadBitmapByMode(getApplicationContext(),texFile, 1);
		backgroundView.setImageBitmap(bg);
		backgroundView.setScaleType(ScaleType.FIT_XY);
		
		Bitmap swipeL = ResourceLoader.loadBitmapByMode(getApplicationContext(),texNames[n]+"_"+"l", 1);
		if(swipeL != null){
			// w/3 wide and roughly h/3 tall (427/426.67 of it), so on a 720×1280 screen the image
			// is 240 by about 427 px, about one thumbnail cell.
			float zx = w / 3.0f / 240.0f * 240.0f;
			float zy = h / 3.0f / 426.66666f * 427.0f;
			swipeL = TextureMatrix.scaleBitmap(swipeL, (int)zx, (int)zy);
			((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeL)).setImageBitmap(swipeL);
		}
		Bitmap swipeR = ResourceLoader.loadBitmapByMode(getApplicationContext(),texNames[n]+"_"+"r", 1);
		if(swipeR != null){
			float zx = w / 3.0f / 240.0f * 240.0f;
			float zy = h / 3.0f / 426.66666f * 427.0f;
			swipeR = TextureMatrix.scaleBitmap(swipeR, (int)zx, (int)zy);
			((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeR)).setImageBitmap(swipeR);
		}

		((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeL)).setOnClickListener(new NoOpClickListener(this));
		((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeR)).setOnClickListener(new PlaceholderClickListener(this));
		
		
		Bitmap frameBg = ResourceLoader.loadBitmapByMode(getApplicationContext(),"frame_01", 1);
		if(frameBg != null){
			// The frame is 1.2 times a cell's width (288/240) and 464/426.67 of its height; on
			// 720×1280 that is 288 by about 464 px.
			float fw = w / 3.0f / 240.0f * 288.0f;
			float fh = h / 3.0f / 426.66666f * 464.0f;
			frameBg = TextureMatrix.scaleBitmap(frameBg, (int)fw, (int)fh);
			ImageView frameView = (ImageView)findViewById(R.id.pageJumpThumb_imageView_frame);
			frameView.setImageBitmap(frameBg);
			
			frameView.setScaleType(ScaleType.FIT_XY);
		}
		//縮小処理
		Bitmap frameList = ResourceLoader.loadBitmapByMode(getApplicationContext(),"frame_02", 1);
		if(frameList != null){
			// List frame: 173/144 of a list cell's width minus 2 px, by 278/256 of its height; on
			// 720×1280 that is 171 by 278 px.
			float cx = w / 5.0f / 144.0f * 173.0f;
			float zh = h / 5.0f / 256.0f * 278.0f;
			frameList = TextureMatrix.scaleBitmap(frameList,(int)cx-2,(int)zh+0);
			ImageView frameView = (ImageView)findViewById(R.id.pageJumpList_imageView_frame);
			frameView.setImageBitmap(frameList);
			frameView.setScaleType(ScaleType.FIT_XY);
		}
				
		Bitmap listBg = ResourceLoader.loadBitmapByMode(getApplicationContext(),"thumbnail_bg", 1);
		if(listBg != null){
			// Full screen width minus 1 px, by 272/256 of a list cell's height: 719 by 272 on
			// 720×1280.
			float cx = w / 720.0f * 720.0f;
			float zh = h / 5.0f / 256.0f * 272.0f;
			listBg = TextureMatrix.scaleBitmap(listBg,(int)cx-1,(int)zh+0);
			ImageView bgView = (ImageView)findViewById(R.id.pageJumpList_imageView_Bg);
			bgView.setImageBitmap(listBg);
			bgView.setScaleType(ScaleType.CENTER_CROP);
		}

		// One shared listener serves the five toolbar buttons and every thumbnail button, spacers
		// included.
		commonClickListener = new JumpPageClickListener(this);

		((ImageButton)findViewById(R.id.pageJump_imageButton_share)).setOnClickListener(commonClickListener);
		((ImageButton)findViewById(R.id.pageJump_imageButton_option)).setOnClickListener(commonClickListener);
		((ImageButton)findViewById(R.id.pageJump_imageButton_backTitle)).setOnClickListener(commonClickListener);
		((ImageButton)findViewById(R.id.pageJump_imageButton_save)).setOnClickListener(commonClickListener);
		((ImageButton)findViewById(R.id.pageJump_imageButton_back)).setOnClickListener(commonClickListener);

		thumbItems = new ArrayList<ThumbHolder>();

		LinearLayout rootView = (LinearLayout)findViewById(R.id.pageJumpThumb_LinearLayout);
		// one transparent spacer at each end
		thumbButtons = new ImageButton[chapterRepository.getPageCount() + 2];
		int thumbW = settings.getScreenWidth()/3;
		int thumbH = settings.getScreenHeight()/3;
		
		int offset = 0;
		int index = offset;
		String texName = "trans_th.png";
		// The leading spacer shifts each page one cell right, so thumb offset k times the cell
		// width puts page k one cell from the view's left edge.
		addThumbButton(thumbButtons[index++],texName,commonClickListener,rootView,thumbW,thumbH,thumbItems,null);
		
		for (PageInfo pageInf : chapterRepository.getPages()) {
			// Thumbnail asset name is the page background plus _th.jpg; background x gives
			// x_th.jpg.
			texName = pageInf.getBackground()+"_th";
			texName = texName+".jpg";
			addThumbButton(thumbButtons[index++],texName,commonClickListener,rootView,thumbW,thumbH,thumbItems,pageInf);

		}
		texName = "trans_th.png";
		addThumbButton(thumbButtons[index++],texName,commonClickListener,rootView,thumbW,thumbH,thumbItems,null);
		
		chapterTitleView = (TextView)findViewById(R.id.pageJump_textView_chapterTitle);
		thumbPageCount = thumbItems.size()-2;
		// Set the initial text
		if (thumbPageCount > 0) {
			chapterRepository.getCurrentIndex();

			thumbScrollView = (KMHorizontalScrollView)findViewById(R.id.pageJumpThumb_HorizontalScrollView);
			// Posted to the view, so it runs on a later turn of the UI thread, after onCreate has
			// returned and the scroll listeners below are registered.
			thumbScrollView.post(new ScrollToPageRunnable(this));
			// Shows the first page's title until a scroll changes it.
			showChapterTitle(0, thumbPageCount, chapterRepository.getPages());
		}
		// ジャンプリスト
		rootView = (LinearLayout)findViewById(R.id.pageJumpList_LinearLayout);
		// two transparent spacers at each end
		listButtons = new ImageButton[chapterRepository.getPageCount() + 4];
		thumbW = settings.getScreenWidth()/5;
		thumbH = settings.getScreenHeight()/5;
		
		offset = 0;
		index = offset;
		texName = "trans_th.png";
		// With two spacers at each end, list offset k times listItemWidth puts page k two cells
		// from the left edge, the same page the thumbnail strip shows at the matching offset.
		addThumbImage(listButtons[index++],texName,rootView,thumbW,thumbH);
		addThumbImage(listButtons[index++],texName,rootView,thumbW,thumbH);
		
		for (PageInfo pageInf : chapterRepository.getPages()) {
			texName = pageInf.getBackground()+"_th";
			texName = texName+".jpg";
			addThumbImage(listButtons[index++],texName,rootView,thumbW,thumbH);

		}
		texName = "trans_th.png";
		addThumbImage(listButtons[index++],texName,rootView,thumbW,thumbH);
		addThumbImage(listButtons[index++],texName,rootView,thumbW,thumbH);
		
		thumbScrollView = (KMHorizontalScrollView)findViewById(R.id.pageJumpThumb_HorizontalScrollView);
		// Both strips have edge effects turned off and report their scrolls to onScrollChanged,
		// which mirrors each strip onto the other.
		thumbScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		thumbScrollView.setScrollViewListener(this);
		
		listScrollView = (KMHorizontalScrollView)findViewById(R.id.pageJumpList_HorizontalScrollView);
		listScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listScrollView.setScrollViewListener(this);
		
		// Snap and sync state start at zero on every creation.
		snapState = 0;
		
		thumbScrollOffset = 0;
		listScrollOffset = 0;
		thumbLastX = 0;
		listLastX = 0;
		scrollSyncState = 0;
		
		handler = new Handler();
		updateRunnable = new PageSnapRunnable(this);
		// The snap runnable is posted at once; onDestroy removes it from this handler.
		handler.post(updateRunnable);
	}
	
	@Override
	protected void onDestroy() {
		
		// View resources are released first, then the references, and the snap runnable is removed
		// before super.onDestroy.
		BackgroundHelper.release(findViewById(R.id.pageJump_RelativeLayout));
		ImageButton imageBt = null;
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_share);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_option);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_backTitle);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_save);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		// The dummy button is cleared too, though onCreate never gave it a listener.
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_dummy);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		imageBt = (ImageButton)findViewById(R.id.pageJump_imageButton_back);
		imageBt.setImageDrawable(null);
		imageBt.setOnClickListener(null);
		
		LinearLayout view = (LinearLayout)findViewById(R.id.pageJumpThumb_LinearLayout);
		// removeAllViews already detaches the buttons; the loop then clears drawables and
		// listeners on any array entry that is non-null.
		view.removeAllViews();
		if (thumbButtons != null) {
			for (int index = 0; index < thumbButtons.length; index++) {
				view.removeView(thumbButtons[index]);
				if(thumbButtons[index] != null) {
					imageBt = thumbButtons[index];
					if (imageBt != null) {
						imageBt.setImageDrawable(null);
						imageBt.setOnClickListener(null);
					}
				}
				thumbButtons[index] = null;
			}
		}
		thumbButtons = null;
		// Holders that the loop visits lose their page and button references; clear() then empties
		// whatever is left.
		if(thumbItems != null){
			for(int index = 0; index < thumbItems.size(); index++){
				ThumbHolder holder = thumbItems.get(index);
				if(holder != null){
					holder.info = null;
					holder.button = null;
				}
				thumbItems.remove(index);
			}
			thumbItems.clear();
		}
		thumbItems = null;
		((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeL)).setOnClickListener(null);
		((ImageView)findViewById(R.id.pageJumpThumb_imageView_swipeR)).setOnClickListener(null);
		
		view = (LinearLayout)findViewById(R.id.pageJumpList_LinearLayout);
		view.removeAllViews();
		if (listButtons != null) {
			int max = listButtons.length;
			for (int index = 0; index < max; index++) {
				view.removeView(listButtons[index]);
				if(listButtons[index] != null) {
					ImageView bt = listButtons[index];
					if (bt != null) {
						bt.setImageDrawable(null);
						bt.setOnClickListener(null);
					}
				}
				listButtons[index] = null;
			}
		}
		listButtons = null;
		
		rootLayout = null;
		backgroundView = null;
		commonClickListener = null;
		
		chapterRepository = null;
		chapterTitleView = null;
		
		application = null;
		settings = null;
		saveData = null;
		
		// Drops pending runs of the snap runnable so it does not fire on this destroyed activity.
		if(handler != null) handler.removeCallbacks(updateRunnable);
		handler = null;
		updateRunnable = null;
		
		super.onDestroy();
	}
	
	/**
	 * Rounds a thumbnail offset to the nearest page cell, clamped to the first and last pages.
	 * With 240 px cells and 5 pages, half is 120 and max is 960. Offset 100 gives 0, 359 gives 1 +
	 * 239/240 = 1, 360 gives 2, and 841, past 960 − 120, gives 4. With 2 pages any offset over 120
	 * gives 1, and with 1 page every offset gives 0.
	 */
	private int computeChapterIndex(int currentOffset, int pageCount) {
		int half = thumbItemWidth / 2;
		int max = thumbItemWidth * (pageCount - 1);
		int chapterIndex = 0;
		if (currentOffset > half) {
			if (currentOffset > max - half) {
				chapterIndex = pageCount - 1;
			}
			else if (pageCount >= 3) {
				chapterIndex = 1 + (currentOffset - half) / thumbItemWidth;
			}
		}
		return chapterIndex;
	}
	
	@Override	
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions, including ACTION_CANCEL and pointer events, leave touching as it was. The
		// Activity's default result is returned, and dispatchTouchEvent passes it on.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			snapState = 0;
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
