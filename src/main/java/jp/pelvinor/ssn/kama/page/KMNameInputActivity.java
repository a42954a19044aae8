/*
 * Name entry screen for two player names, read from and written back to the PageData owned by
 * KMApplication. onCreate fills both fields with that data's default names, loads a help page into
 * a hidden WebView, starts background audio and sets up a gesture detector, which
 * dispatchTouchEvent feeds with every touch. The Start button hides the keyboard and fades the
 * help page in once. confirmNames normalizes both names, copies them into the page data and saves
 * them, then posts a NewGameRunnable after a 500 ms fade. onDestroy detaches listeners, destroys
 * the WebView, empties the layout and releases the audio.
 */
package jp.pelvinor.ssn.kama.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.audio.SoundManager;
import jp.pelvinor.ssn.kama.ja.device.DeviceInfo;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;
import jp.pelvinor.ssn.kama.ja.util.NameFilter;

public class KMNameInputActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * confirmNames sets this once, so any later call does nothing; nothing here clears it.
	 */
	private boolean confirmed;
	private SoundManager audioPlayer;
	private DeviceInfo deviceInfo;
	private KMApplication app;
	private View.OnFocusChangeListener focusListener;
	private Button startButton;
	private Button changeButton;
	private Button backButton;
	EditText nameField1;
	EditText nameField2;
	WebView helpWebView;
	private PageData playerData;
	int screenWidth;
	int screenHeight;
	/**
	 * This is 0 while the help page is hidden and 1 after Start has faded it in; only onCreate
	 * sets it back to 0.
	 */
	int helpState;
	private GestureDetector gestureDetector;
	private TextView.OnEditorActionListener editListener1;
	private TextView.OnEditorActionListener editListener2;
	private GestureDetector.SimpleOnGestureListener gestureListener;

	public KMNameInputActivity() {
		this.confirmed = false;
	}

	/**
	 * The name must not be null. An empty name becomes the default for that index, so the default
	 * is truncated and filtered too. The name is then cut to the length in player_name_length_max
	 * and passed through NameFilter. For example, with a maximum of 6, "Alexander" becomes
	 * "Alexan" before filtering. The resource must parse as an integer, or parseInt throws.
	 */
	final String normalizeName(String name, int index) {
		//Use default name if none was entered
		if (name.length() <= 0) {
			name = playerData.getDefaultName(index);
		}

		//Truncate name to max length
		int maxLength = Integer.parseInt(getString(R.string.player_name_length_max));
		if (name.length() > maxLength) {
			name = name.substring(0, maxLength);
		}

		return NameFilter.filter(name);
	}

	final void fadeWebView(WebView webView, float fromAlpha, float toAlpha, int durationMs) {
		ViewAnimationHelper.animateAlpha(webView, fromAlpha, toAlpha, durationMs, 0);
	}

	/**
	 * Lays the view out at full screen size from the given corner; with 0, 0 it spans 0 to
	 * screenWidth and 0 to screenHeight, the sizes onCreate reads from DeviceInfo.
	 */
	final void layoutWebView(WebView webView, int left, int top) {
		webView.layout(left, top, screenWidth + left, screenHeight + top);
	}

	/**
	 * Places the cursor after the default name's last character; this does nothing once onDestroy
	 * has nulled the field.
	 */
	private void resetNameField1() {
		if (nameField1 != null) {
			String name = playerData.getDefaultName(0);
			nameField1.setText(name);
			nameField1.setSelection(name.length());
		}
	}

	private void resetNameField2() {
		if (nameField2 != null) {
			String name = playerData.getDefaultName(1);
			nameField2.setText(name);
			nameField2.setSelection(name.length());
		}
	}

	/**
	 * The confirmed flag lets this run only once per activity. Both fields are rewritten with
	 * their normalized names first, so the buffers and the saved names match what is shown on
	 * screen.
	 */
	final void confirmNames() {
		if (!confirmed) {
			confirmed = true;
			nameField1.setText(normalizeName(nameField1.getText().toString(), 0));
			nameField2.setText(normalizeName(nameField2.getText().toString(), 1));

			SpannableStringBuilder name1Text = (SpannableStringBuilder) nameField1.getText();
			// The buffer is emptied and refilled in place, so anything holding the same PageData
			// sees the new name without getting a new object.
			playerData.buffers[0].delete(0, playerData.buffers[0].length());
			playerData.buffers[0].append(name1Text.toString());

			SpannableStringBuilder name2Text = (SpannableStringBuilder) nameField2.getText();
			playerData.buffers[1].delete(0, playerData.buffers[1].length());
			playerData.buffers[1].append(name2Text.toString());

			RelativeLayout nameInputView = (RelativeLayout) findViewById(
					R.id.nameInput_relativeLayout);
			for (int i = 0; i < nameInputView.getChildCount(); ++i) {
				//Fade out the help web view, hide everything else at once
				if (nameInputView.getChildAt(i) == helpWebView) {
					ViewAnimationHelper.animateAlpha(nameInputView.getChildAt(i), 1.0F, 0.0F, 500, 0);
				} else {
					ViewAnimationHelper.setAlpha(nameInputView.getChildAt(i), 0.0F);
				}
			}

			// This runs after both buffers are refilled, so the playerData passed here carries the
			// normalized names.
			SaveStore.getInstance().saveCharNames(getApplicationContext(),
					playerData, 0);
			// The delay equals the 500 ms help fade.
			new Handler().postDelayed(new NewGameRunnable(this), 500);
		}
	}	

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// The result of super is ignored. Every event also goes to onTouchEvent, so the gesture
		// detector sees touches that child views consumed.
		super.dispatchTouchEvent(motionEvent);
		return onTouchEvent(motionEvent);
	}

	@Override
	public void onClick(View view) {
		// This applies to every click, before the button is identified.
		this.audioPlayer.getPrimaryPlayer().fadeTo(500.0F);
		int id = view.getId();
		if (id == R.id.buttonNameInput_Start) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);

			// The help page shows only once; further Start taps do nothing while helpState is 1.
			if (helpState == 0) {
				helpWebView.setVisibility(View.VISIBLE);
				layoutWebView(helpWebView, 0, 0);
				fadeWebView(helpWebView, 0.0F, 1.0F, 500);
				helpState = 1;
			}
		} else if (id == R.id.buttonNameInput_Change) {
			if (nameField1 != null) {
				resetNameField1();
				nameField1.setFocusable(true);
				nameField1.setFocusableInTouchMode(true);
				if (!nameField1.requestFocus()) {
					nameField1.requestFocusFromTouch();
				}
			}

			// Only the first field takes focus; the second is reset and made focusable but left
			// unfocused.
			if (nameField2 != null) {
				resetNameField2();
				nameField2.setFocusable(true);
				nameField2.setFocusableInTouchMode(true);
			}
		} else if (id == R.id.buttonNameInput_Back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kmname_input);
		GameSettings settings = GameSettings.getInstance(getApplicationContext());
		// Settings are loaded here so the sound volume read below reflects the stored value.
		settings.load();
		app = (KMApplication) getApplication();
		playerData = app.getGameData();
		deviceInfo = app.getDeviceInfo();
		// The screen size is cached for layoutWebView, which sizes the help page to the full
		// screen.
		screenWidth = deviceInfo.getScreenWidth();
		screenHeight = deviceInfo.getScreenHeight();

		startButton = (Button) findViewById(R.id.buttonNameInput_Start);
		startButton.setOnClickListener(this);
		changeButton = (Button) findViewById(R.id.buttonNameInput_Change);
		changeButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.buttonNameInput_Back);
		backButton.setOnClickListener(this);

		nameField1 = (EditText) findViewById(R.id.nameInput_editText1);
		resetNameField1();
		focusListener = new ShowKeyboardOnFocusListener(this);
		nameField1.setOnFocusChangeListener(focusListener);
		editListener1 = new FirstNameEnterListener(this);
		nameField1.setOnEditorActionListener(editListener1);

		nameField2 = (EditText) findViewById(R.id.nameInput_editText2);
		resetNameField2();
		editListener2 = new LastNameEnterListener(this);
		nameField2.setOnEditorActionListener(editListener2);

		helpWebView = (WebView) findViewById(R.id.nameInput_webView);
		// The help page stays hidden until Start makes it visible.
		helpWebView.setVisibility(View.GONE);
		helpWebView.setBackgroundColor(Color.BLACK);

		WebSettings webSettings = helpWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		helpWebView.loadUrl("file:///android_asset/config/howtoplay_intro.html");
		if (DeviceInfo.isApiLevelAtLeast(deviceInfo.getSdkVersion())) {
			helpWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// A zero-length fade to alpha 0 leaves the page transparent, so the Start fade from 0 to 1
		// begins from an invisible view.
		fadeWebView(helpWebView, 0.0F, 0.0F, 0);
		helpState = 0;
		gestureListener = new NameInputGestureListener(this);
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
		audioPlayer = new SoundManager(getApplicationContext());
		// The stored sound volume is scaled by 0.4; a volume of 1.0 plays at 0.4.
		audioPlayer.getPrimaryPlayer().play("fall.ogg", settings.getSoundVolume() * 0.4f, 0.0f, 0.3f, -1);

		BackgroundHelper.apply(
				(RelativeLayout) findViewById(R.id.nameInput_relativeLayout),
				GameSettings.getTypeface(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		// Get layout for cleanup
		RelativeLayout layout = (RelativeLayout) findViewById(
				R.id.nameInput_relativeLayout);

		// This runs before removeAllViews below, while the layout still holds its children.
		BackgroundHelper.release(layout);

		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(null, 0);

		// Forget button references
		startButton = (Button) findViewById(R.id.buttonNameInput_Start);
		// Each button is looked up again by id, and its listener is cleared before the reference
		// is dropped.
		startButton.setOnClickListener(null);
		startButton = null;
		
		changeButton = (Button) findViewById(R.id.buttonNameInput_Change);
		changeButton.setOnClickListener(null);
		changeButton = null;

		backButton = (Button) findViewById(R.id.buttonNameInput_Back);
		backButton.setOnClickListener(null);
		backButton = null;

		// Forget edit text references
		if (nameField1 != null) {
			nameField1.setOnFocusChangeListener(null);
			nameField1.setOnEditorActionListener(null);
			nameField1.setText(null);
			nameField1 = null;
		}

		if (nameField2 != null) {
			nameField2.setOnFocusChangeListener(null);
			nameField2.setOnEditorActionListener(null);
			nameField2.setText(null);
			nameField2 = null;
		}

		focusListener = null;
		editListener1 = null;
		editListener2 = null;
		app = null;
		deviceInfo = null;
		playerData = null;
		gestureListener = null;
		gestureDetector = null;

		// Clean up web view
		helpWebView = (WebView) findViewById(R.id.nameInput_webView);
		if (helpWebView != null) {
			helpWebView.stopLoading();
			helpWebView.setWebChromeClient(null);
			helpWebView.setWebViewClient(null);
			unregisterForContextMenu(helpWebView);
			helpWebView.destroy();
		}
		helpWebView = null;
		
		// Remove all views from layout
		if (layout != null) {
			layout.removeAllViews();
		}

		// Cleanup audio
		audioPlayer.release();
		audioPlayer = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		audioPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		audioPlayer.resume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Every event reaches the gesture detector first. The switch has only a default branch, so
		// the result always comes from the base handler.
		gestureDetector.onTouchEvent(motionEvent);
		switch (motionEvent.getAction()) {
		default:
			return super.onTouchEvent(motionEvent);
		}
	}
}
