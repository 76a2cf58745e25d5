/*
 * Shows the moreeditor layout, and its only behavior is the options menu: it opens the menu once
 * the window attaches and again on each later resume. The home item sets the shared going-back
 * flag before returning to MoreActivity, so that the home screen only redraws instead of fetching
 * again.
 */
package be.dalvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MoreEditorActivity extends Activity {
	private MyAppGlobal myAppGlobal;
	/**
	 * onResume opens the menu only after onAttachedToWindow has set this, so the first display
	 * opens it once.
	 */
	private boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreeditor);
        
        myAppGlobal = ((MyAppGlobal)this.getApplicationContext());
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        openOptionsMenu();
        hasLoaded = true;
    }
    
    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();

        if (hasLoaded)
            openOptionsMenu();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.standard, menu);
        return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.homeMenu:
        	myAppGlobal.setGoingBackHomePageFromInternal(true);
        	   Intent i = new Intent(getApplicationContext(),MoreActivity.class);
        	      // With CLEAR_TOP and a standard launch mode, an existing MoreActivity and
        	      // everything above it are finished, and a new one is created. Its hasLoaded is
        	      // false, so the going-back flag set above is what makes onResume redraw instead
        	      // of fetching.
        	      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	      startActivity(i);
            return true;
        case R.id.searchMenu:
        	// Reuses the variable declared in the home case, since a switch shares one scope
        	// across its cases.
        	i = new Intent(getApplicationContext(),SearchActivity.class);
      	      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      	     startActivity(i);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
