/*
 * Shows the moreinfo layout and pops open the standard options menu each time the screen comes
 * into view, sending Search to SearchActivity and Home to MoreActivity; the shared application
 * object carries the flag that marks a return home.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MoreInfoActivity extends Activity {
	private MyAppGlobal myAppGlobal;
	/**
	 * False until the window is first attached; onResume checks it so the menu is opened from
	 * onAttachedToWindow on first display and from onResume on every later return.
	 */
	private boolean hasLoaded=false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo);
		myAppGlobal=(MyAppGlobal)getApplicationContext();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		    this.openOptionsMenu();
		hasLoaded=true;
	}

	public void onResume()
	{
		super.onResume();
		if (hasLoaded)
		this.openOptionsMenu();
	}

	// Creating the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.standard, menu);
		return true;
	}

	// When menu is clicked
	public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			case R.id.searchMenu: {
				Intent i = new Intent(getApplicationContext(), SearchActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			}
			case R.id.homeMenu: {
				myAppGlobal.setGoingBackHomePageFromInternal(true);
				Intent i = new Intent(getApplicationContext(), MoreActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
			}
			default:
				return super.onOptionsItemSelected(item);
			}

		return true;
	}
}
