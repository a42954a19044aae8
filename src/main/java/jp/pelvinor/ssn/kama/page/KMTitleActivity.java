package jp.pelvinor.ssn.kama.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.pelvinor.ssn.kama.ja.View.BackgroundHelper;
import jp.pelvinor.ssn.kama.ja.View.ViewAnimationHelper;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.audio.SoundManager;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;
import jp.pelvinor.ssn.kama.ja.settings.GameSettings;

/**
 *   タイトル画面
 *
 */
public class KMTitleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only by the options menu, which sets save slot 1 before it opens the splash screen.
     */
    private KMApplication app4 = null;

    private AlphaAnimation bgFadeIn;
    private AlphaAnimation logoFadeIn;
    private AlphaAnimation copyrightFadeIn;
    private AlphaAnimation[] menuFadeIns;
    /**
     * Stays 0 until skipAnimations has run and is then set to 1, so the skip happens only once.
     */
    private int skipDone;

    private GameSettings conf;

    private SoundManager soundPlayer;

    private boolean isAvailable() {
        return PageData.isAvailable(getApplicationContext());
    }

    /**
     * The Buy button is shown and clickable only when PageData reports the content as not
     * available. Otherwise it is hidden and its listener is cleared.
     */
    @Override
    public void refresh() {
        Button buttonTitle_Buy = (Button) this.findViewById(R.id.buttonTitle_Buy);
        if (isAvailable()) {
            buttonTitle_Buy.setVisibility(View.GONE);
            buttonTitle_Buy.setOnClickListener(null);
        } else {
            buttonTitle_Buy.setVisibility(View.VISIBLE);
            buttonTitle_Buy.setOnClickListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's ACTION_DOWN, so back never leaves the title screen. Other keys
        // go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        Intent newIntent;
        // The fade starts before the switch, so it also runs for Buy and for ids that match no
        // case.
        soundPlayer.getPrimaryPlayer().fadeTo(500.0f);

        switch (v.getId()) {
            case R.id.buttonTitle_Start:
                // スタートボタンを選択したので、名前入力画面へ。
                newIntent = new Intent(getApplicationContext(), KMNameInputActivity.class);
                newIntent.setAction(Intent.ACTION_VIEW);
                // CLEAR_TOP finishes any activities above an existing instance of the target
                // instead of stacking a second one.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                break;
            case R.id.ButtonTitle_Continue:
                // コンティニューを選択したので、ロード画面へ。
                newIntent = new Intent(getApplicationContext(), KMLoadActivity.class);
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                break;
            case R.id.buttonTitle_Option:
                // オプションを選択したので、オプション画面へ。
                newIntent = new Intent(getApplicationContext(), ConfigActivity.class);
                newIntent.setAction(Intent.ACTION_VIEW);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                break;
            case R.id.buttonTitle_Buy:
                onSetup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmtitle);
        app4 = (KMApplication)getApplication();
        conf = GameSettings.getInstance(getApplicationContext());
        conf.load();

        // Sums the save counts of slots 0 to 3. For example, counts of 0, 2, 0 and 0 give 2, which
        // shows Continue.
        int totalSaves = 0;
        for (int i = 0; i < 4; i++) {
            totalSaves += SaveStore.getInstance().getSaveCount(getApplicationContext(), i);
        }

        Button startButton = (Button)this.findViewById(R.id.buttonTitle_Start);
        startButton.setOnClickListener(this);

        Button continueButton = (Button)this.findViewById(R.id.ButtonTitle_Continue);
        if (totalSaves > 0) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);
        } else {
            continueButton.setVisibility(View.GONE);
            continueButton.setOnClickListener(null);
        }

        Button buttonTitle_Option = (Button)this.findViewById(R.id.buttonTitle_Option);
        buttonTitle_Option.setOnClickListener(this);

        // Runs after the other buttons are wired so the Buy button's state matches the current
        // availability.
        refresh();

        // Each fade handle is kept in a field so skipAnimations can cancel it later.
        bgFadeIn = ViewAnimationHelper.animateAlpha(
                (ImageView)findViewById(R.id.imageTitle_BG),
                0, 1, 500, 0);

        logoFadeIn = ViewAnimationHelper.animateAlpha(
                (ImageView)findViewById(R.id.imageTitle_Titlelogo),
                0, 1, 500, 0);
        copyrightFadeIn = ViewAnimationHelper.animateAlpha(
                (ImageView)findViewById(R.id.imageTitle_Copyright),
                0, 1, 500, 0);

        LinearLayout lay = (LinearLayout)findViewById(R.id.title_linearLayout);
        // The array length is the menu's child count at creation time, and skipAnimations cancels
        // exactly that many entries.
        menuFadeIns = new AlphaAnimation[lay.getChildCount()];
        for (int i = 0; i < lay.getChildCount(); i++) {
            menuFadeIns[i] = ViewAnimationHelper.animateAlpha(
                    lay.getChildAt(i),
                    0, 1, 500, 0);
        }

        skipDone = 0;

        soundPlayer = new SoundManager(getApplicationContext());

        // Plays scare.ogg at 40% of the configured sound volume. For example, a setting of 0.5
        // gives 0.2.
        soundPlayer.getPrimaryPlayer().play(
                "scare.ogg",
                conf.getSoundVolume() * 0.40f,
                0.0f, 0.30f, -1);

        BackgroundHelper.apply(
                (RelativeLayout)findViewById(R.id.title_relativeLayout),
                GameSettings.getTypeface(getApplicationContext()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the one that onOptionsItemSelected turns into the splash-screen jump.
        menu.add(0,2,0, "TOP画面");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the background helper's hold on the layout before the listeners and animation
        // fields are cleared.
        BackgroundHelper.release(findViewById(R.id.title_relativeLayout));

        ((Button)this.findViewById(R.id.buttonTitle_Start)).setOnClickListener(null);
        ((Button)this.findViewById(R.id.ButtonTitle_Continue)).setOnClickListener(null);
        ((Button)this.findViewById(R.id.buttonTitle_Option)).setOnClickListener(null);
        ((Button)this.findViewById(R.id.buttonTitle_Buy)).setOnClickListener(null);
        this.bgFadeIn = null;
        this.logoFadeIn = null;
        this.copyrightFadeIn = null;
        if (this.menuFadeIns != null) {
            for (int i = 0; i < menuFadeIns.length; i++) {
                menuFadeIns[i] = null;
            }
            this.menuFadeIns = null;
        }
        this.conf = null;
        // The player is released after the views are unhooked, and the field is then nulled.
        soundPlayer.release();
        soundPlayer = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        Intent intent;
        switch (item.getItemId())
        {
            case 2:
                // Save slot 1 makes MainActivity.onCreate show device information instead of
                // starting the download.
                this.app4.setSaveSlot(1);
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        soundPlayer.resume();
    }

    private void skipAnimations() {
        // Returns at once after the first skip, so repeated taps do not cancel or reset alpha
        // again.
        if (this.skipDone != 0) {
            return;
        }

        this.bgFadeIn.cancel();
        this.logoFadeIn.cancel();
        this.copyrightFadeIn.cancel();
        for (int i = 0; i < menuFadeIns.length; i++) {
            menuFadeIns[i].cancel();
        }

        // After cancelling, these views are set to alpha 1 so none of them stays partly
        // transparent at the point where its fade stopped.
        ViewAnimationHelper.setAlpha(
                (ImageView)findViewById(R.id.imageTitle_BG), 1.0f);
        ViewAnimationHelper.setAlpha(
                (ImageView)findViewById(R.id.imageTitle_Titlelogo), 1.0f);
        ViewAnimationHelper.setAlpha(
                (ImageView)findViewById(R.id.imageTitle_Copyright), 1.0f);

        LinearLayout lay = (LinearLayout)findViewById(R.id.title_linearLayout);
        for (int i = 0; i < lay.getChildCount(); i++) {
            ViewAnimationHelper.setAlpha(lay.getChildAt(i), 1.0f);
        }

        this.skipDone = 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_UP triggers the skip, so a tap finishes the intro on release. The event
            // is still passed to super.
            case MotionEvent.ACTION_UP:
                skipAnimations();
                break;
        }
        return super.onTouchEvent(event);
    }

}
