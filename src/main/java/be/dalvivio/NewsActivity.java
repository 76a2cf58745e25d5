/*
 * Builds a vertical list of news rows from the shared application object's news list, one row per
 * item with a rounded placeholder image, a title and a description below it. Items not yet in the
 * viewed list get a star overlay, are added to that list, and the whole list is rewritten to
 * private storage, so a later rebuild in the same process shows no star for them. Images are
 * swapped in asynchronously by the shared drawable manager. The options menu opens automatically
 * on attach and on every later resume, and its entries go to the home or search screens.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.News;
import be.dalvivio.Utils.ImageHelper;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class NewsActivity extends Activity {
	
	private MyAppGlobal myAppGlobal;
	/**
	 * Stays false until the window is first attached, so the onResume of the initial start does
	 * not open the menu ahead of onAttachedToWindow.
	 */
	private boolean hasLoaded = false;
    private boolean firstLoad = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        
		myAppGlobal = (MyAppGlobal)getApplicationContext();

        // LoadNews reads myAppGlobal, so it must run after the assignment above.
        LoadNews();

	}
	
	/* Opens the options menu once the window is attached */
    @Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    openOptionsMenu();
	    hasLoaded = true;
	}
    
    @Override
	public void onResume() {
    	super.onResume();
	    if(hasLoaded == true){
	    	openOptionsMenu();
	    }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.standard, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue;
		switch (item.getItemId()) {

		case R.id.homeMenu:
			// The flag is set on the shared object before navigating; FLAG_ACTIVITY_CLEAR_TOP
			// brings an existing MoreActivity forward and finishes the activities above it in the
			// task.
			myAppGlobal.setGoingBackHomePageFromInternal(true);
			Intent i2=new Intent(getApplicationContext(),MoreActivity.class); 
	    	i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    	startActivity(i2);
			returnValue = true;
			break;
		case R.id.searchMenu:
			Intent i3 = new Intent(getApplicationContext(), SearchActivity.class);
			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}
	
	public void LoadNews() {
		
		LinearLayout layoutList = (LinearLayout)findViewById(R.id.newsLayoutVertical);
		// Clearing first keeps a repeated call from appending a second copy of every row.
		layoutList.removeAllViews();
		
		for (News p : myAppGlobal.newsList) {
			
			// Click area (image + text)
			FrameLayout fl = new FrameLayout(this);
			// Sizes are in pixels: each row is 120 px tall and holds a 100 x 100 image, leaving 10
			// px above and below it.
			FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, 120, Gravity.CENTER);
			fl.setLayoutParams(fllp);
			
			// Image
			ImageView iv = new ImageView(this);
			FrameLayout.LayoutParams lp100100 = new FrameLayout.LayoutParams(100, 100, Gravity.LEFT | Gravity.CENTER_VERTICAL);
			iv.setLayoutParams(lp100100);
			Drawable d = getResources().getDrawable(R.drawable.pictureloading);
			iv.setImageDrawable(ImageHelper.transformDrawableWithRoundedCorner(d,10,100,100));
			
			// Check if news is already read
			boolean found = false;
			// Linear scan by id, so the cost grows with news count times viewed count.
			for (News newsViewed : myAppGlobal.getNewsListViewed()) {
				if(newsViewed.getNewsId() == p.getNewsId()) {
					found = true; break;
				}
			}

			// If news is not on the list, it must be added to the list and the list saved to a file
			/* 1) Draw star on the image that need to be viewed
			 * 2) Add the news to the list of viewed news
			 * 3) Save list of viewed news
			 */
			ImageView ivStar = new ImageView(this);

			if(found == false) {
				
				// Star image
				FrameLayout.LayoutParams fpStar = new FrameLayout.LayoutParams(
						24, 24, Gravity.LEFT | Gravity.TOP); 
				// A left margin of 88 with a 24 px width puts the star from 88 to 112 px,
				// overlapping the image's top-right corner and extending 12 px past it.
				fpStar.setMargins(88, 0, 0, 0);

				ivStar.setLayoutParams(fpStar);
				Drawable dStar = getResources().getDrawable(R.drawable.star);
				ivStar.setImageDrawable(dStar); 
				
				//2)
				myAppGlobal.getNewsListViewed().add(p);
				
				//3)
				try {				
					FileOutputStream fos;				
						
					// MODE_PRIVATE replaces the file each time, and this runs once per unseen
					// item, so three new items rewrite the whole list three times.
					fos = getApplicationContext().openFileOutput("NewsListViewed", Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
			    	oos.writeObject(myAppGlobal.getNewsListViewed());
			    	oos.close();
			    	
				} catch (Exception e) { } 
			}
			
			// Fetch the image
			myAppGlobal.drawableManager.fetchDrawableOnThread(p.getImageUrl(), iv);
			
			// Text area
			FrameLayout flText = new FrameLayout(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);

			// A left margin of 110 starts the text 10 px to the right of the 100 px image.
			lp.setMargins(110, 10, 0, 0);
			flText.setLayoutParams(lp);
			
			TextView title = new TextView(this);
			title.setText(p.getTitle());
			title.setTextSize(18);
			title.setTextColor(myAppGlobal.getResources().getColor(R.color.TitleColor));
			title.setGravity(20);
			
			FrameLayout.LayoutParams lpTitle = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
			title.setLayoutParams(lpTitle);
			lpTitle.setMargins(0, 10, 0, 0);
			
			TextView desc = new TextView(this);
			// Carriage returns become line breaks, and the trailing newline leaves a blank line
			// before the next row.
			desc.setText(p.getDescription().replace("\r", "\n") + "\n");
			desc.setTextSize(14);
			desc.setTextColor(myAppGlobal.getResources().getColor(R.color.TextColor));
			desc.setGravity(Gravity.TOP);
			
			LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lpDescription.setMargins(0, 10, 0, 0);

			title.setLayoutParams(lpDescription);
			desc.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			fl.addView(iv);
			
			if(found == false) {
				fl.addView(ivStar);
			}
			
			flText.addView(title);
			fl.addView(flText);
			layoutList.addView(fl);
			
			// The description is added to the vertical list itself, below the fixed 120 px row, so
			// its height is not limited by the row.
			layoutList.addView(desc);
		}
	}
}
