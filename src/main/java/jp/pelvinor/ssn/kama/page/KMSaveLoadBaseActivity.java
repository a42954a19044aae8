/*
 * Fills one save-slot row for subclasses such as the save screen. Its views are found by building
 * resource names from a prefix and a slot number. The row shows one of three states: a saved slot
 * with names, title, time and thumbnail, an empty unlocked slot, or a locked slot with a buy label
 * and button. The slot's stored title and save count are also written into the caller's arrays,
 * which subclasses read afterwards. isSlotUnlocked picks the state: slots up to 1 are always open,
 * and later ones depend on PageData.isAvailable.
 */
package jp.pelvinor.ssn.kama.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.pelvinor.ssn.kama.ja.graphics.TextureMatrix;
import jp.pelvinor.ssn.kama.ja.pages.PageData;
import jp.pelvinor.ssn.kama.ja.storage.SaveStore;
import jp.pelvinor.ssn.kama.ja.util.ResourceLoader;

public class KMSaveLoadBaseActivity extends BaseActivity {

	protected void updateSlotView(String prefix, int index, String[] slotLabels, Integer[] slotValues, boolean available) {
		// Both arrays must have room for index; slotValues[index] is set here before any branch
		// reads it.
		slotLabels[index] = SaveStore.getInstance().getTitle(getApplicationContext(), index);
		slotValues[index] = SaveStore.getInstance().getSaveCount(getApplicationContext(), index);
        
		// Example: prefix save and index 2 give view names save_textView_character2,
		// save_textView_chapter2 and so on.
		final String letterLabel = prefix+"_textView_character"+index;
		final String chapterLabel = prefix+"_textView_chapter"+index;
		final String dateLabel = prefix+"_textView_date"+index;
		final String imageViewLabel = prefix+"_imageView"+index;
		final String buyBt = prefix+"_button_buy"+index;
		
		String chapter;
		String characters;
		String date;
		String background;
		String thumbName;
		if(available){
			// A positive save count marks a slot with data; zero or less is shown as empty.
			if(slotValues[index] > 0){
				PageData pgData = new PageData();
				// A fresh PageData receives only the character names stored for this slot.
				SaveStore.getInstance().loadCharNames(getApplicationContext(), pgData, index);
		        characters = getString(
				        R.string.ConfigSave_DataCharFormat,
				        new Object[] {
				        		pgData.buffers[0].toString(),
				        		pgData.buffers[1].toString()});
				
				chapter = slotLabels[index];
		        long updateTime = SaveStore.getInstance().getUpdateTime(getApplicationContext(), index);
		        Date updateDate = new Date(updateTime);
		        // Formatted with the device's default locale and time zone.
		        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		        date = f.format(updateDate);
		        background = SaveStore.getInstance().getBackground(getApplicationContext(), index);
				if(background != null){
					thumbName = background + "_th" + ".jpg";
				}else{
					thumbName = null;
				}

			}else{
				characters = getString(R.string.ConfigSave_NoDataPlayerName);
				chapter = getString(R.string.ConfigSave_NoDataTitle);
				date = getString(R.string.ConfigSave_NoDataDate);
				// Empty slots show the transparent thumbnail.
				thumbName = "trans" + "_th" + ".png";
				background = "trans";
			}
		}else{
	        chapter = getString(
	        R.string.BookMarkCell_buyLabel);
			characters = "";
			date = "";
			// The empty background marks a locked slot, and it hides the image. A saved slot with
			// no background leaves the image unchanged.
			background = "";
			thumbName = null;
		}
		int id = ResourceLoader.getIdResource(getApplicationContext(), letterLabel);
		TextView label = (TextView)findViewById(id);
		label.setText(characters);
		id = ResourceLoader.getIdResource(getApplicationContext(), chapterLabel);
		label = (TextView)findViewById(id);
		label.setText(chapter);
		id = ResourceLoader.getIdResource(getApplicationContext(), dateLabel);
		label = (TextView)findViewById(id);
		label.setText(date);
		if(background != null && background.equals("")){
			id = ResourceLoader.getIdResource(getApplicationContext(), imageViewLabel);
			ImageView img = (ImageView)findViewById(id);
			img.setVisibility(View.GONE);
		}else if(thumbName != null){
			Bitmap thumb = ResourceLoader.loadBitmap(getApplicationContext(),thumbName);
			if(thumb != null){
				// Scaled to a fixed 121 by 214 px whatever the screen size. A thumbnail that fails
				// to load leaves the image as it was.
				thumb = TextureMatrix.scaleBitmap(thumb,121,214);
				id = ResourceLoader.getIdResource(getApplicationContext(), imageViewLabel);
				ImageView img = (ImageView)findViewById(id);
				img.setImageBitmap(thumb);
			}
		}
		id = ResourceLoader.getIdResource(getApplicationContext(), buyBt);
		Button buyButton = (Button)findViewById(id);
		// A zero id skips the buy-button handling. Unlocked rows hide the button and drop its
		// listener, and locked rows keep it with a ReturnClickListener bound to this activity.
		if(id != 0){
			if (available) {
				buyButton.setOnClickListener(null);
				buyButton.setVisibility(View.GONE);
			}else{
				buyButton.setOnClickListener(new ReturnClickListener(this));
			}
		}
	}

	protected boolean isSlotUnlocked(int index) {
		// Indexes 0 and 1, and any lower value, are always unlocked.
		return (index <= 1 || PageData.isAvailable(getApplicationContext()));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/** Closes this screen, back to the menu that opened it. */
	void returnToMenu() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
