/*
 * Shows the saved barcodes as a list backed by the global barcode list. onCreate first tries to
 * load that list from the private file "BarcodeList" by Java deserialization, then wraps the
 * global list in the adapter. The adapter, the delete dialog, onActivityResult and
 * BarcodeInputActivity all change that one list, and call notifyDataSetChanged or rely on onResume
 * to redraw. Each onResume serializes the whole list back to the same file and hides the
 * empty-state views when the list has entries. Tapping a row hands the barcode's number and type
 * to the ENCODE intent action, and the options menu leads to the add, home and search screens.
 */
package be.dalvivio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Barcode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class BarcodesActivity extends ListActivity{

	private MyAppGlobal myAppGlobal;
	private BarcodeAdapter adapter;
	/**
	 * On the first resume this is still false, so the menu is opened only by onAttachedToWindow;
	 * later resumes open it directly.
	 */
	private boolean hasLoaded = false;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.barcodes);
 
		myAppGlobal = (MyAppGlobal)getApplicationContext();
		
		// If the file is absent or cannot be read, the exception is caught and the global list
		// keeps whatever it held before.
		try
		{
			FileInputStream fis = getApplicationContext().openFileInput("BarcodeList");
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast is unchecked, so a file holding another type only fails later, when an
			// element is used as a Barcode.
			List<Barcode> lb = (List<Barcode>) ois.readObject();
			ois.close();
			myAppGlobal.setBarcodeList(lb);
		}
		catch(Exception ex)
		{ 
			ex.toString(); 
		}
		
		// The adapter is given the global list itself, so adding to or removing from that list
		// changes the rows once the adapter is notified.
		adapter = new BarcodeAdapter(this, R.layout.barcodeslistitem, myAppGlobal.getBarcodeList());
		setListAdapter(adapter);
	}
	
	public View.OnClickListener mScan = new View.OnClickListener() {
		public void onClick(View v) {			
			Intent intent = new Intent(getApplicationContext(), BarcodeAddActivity.class);
    		startActivity(intent);
		}
	};
	
	/**
	 * Builds one row per barcode, showing its title and its number wrapped in '#', with a delete
	 * button that asks for confirmation first.
	 */
	private class BarcodeAdapter extends ArrayAdapter<Barcode> {

        private List<Barcode> items;

        public BarcodeAdapter(Context context, int textViewResourceId, List<Barcode> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row view is reused as is; only a missing one is inflated.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.barcodeslistitem, null);
                }
                final Barcode b = items.get(position);
                if (b != null) {
                	// The position is captured now, and the barcode is looked up again by it when
                	// the user confirms the delete.
                	final int positionFinal  = position;
                        TextView title = (TextView) v.findViewById(R.id.barcodeTitle);
                        TextView number = (TextView) v.findViewById(R.id.barcodeNumber);
                        
                        title.setText(b.getTitle());
                        number.setText("#" + b.getNumber() + "#");
                        
                        ImageButton removeButton = (ImageButton) v.findViewById(R.id.removeBarcodeButton);
                        
                        removeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								AlertDialog deleteAlert = new AlertDialog.Builder(v.getContext()).create();
								deleteAlert.setTitle(R.string.barcode_delete_title);
								deleteAlert.setMessage(v.getContext().getResources().getString(R.string.barcode_delete_desc));
								deleteAlert.setButton(v.getContext().getResources().getString(R.string.barcode_delete_yes), new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							               final Barcode b = items.get(positionFinal);
										   // List.remove(Object) removes the first element equal
										   // to b, found by equals, not by position.
										   myAppGlobal.getBarcodeList().remove(b);
										   adapter.notifyDataSetChanged();
										   
										   // The empty-state text and image are shown only here;
										   // onResume hides them again once the list has entries.
										   if(myAppGlobal.getBarcodeList().size() == 0)
										   {
											   TextView noBarcodeText = (TextView)findViewById(R.id.no_barcode_message);
											   noBarcodeText.setVisibility(View.VISIBLE);
											   
											   ImageView noBarcodeImage = (ImageView)findViewById(R.id.no_barcode_image);
											   noBarcodeImage.setVisibility(View.VISIBLE);
										   }
							        } });
								deleteAlert.setButton2(v.getContext().getResources().getString(R.string.barcode_delete_no), new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {   } });
								deleteAlert.show();
								
							}
						});
                        
                        // Focusable children inside a row keep the list from getting row clicks,
                        // so all three views are made non-focusable so that onListItemClick still
                        // fires.
                        removeButton.setFocusable(false);
                        removeButton.setFocusableInTouchMode(false);

                        title.setFocusable(false);
                        title.setFocusableInTouchMode(false);

                        number.setFocusable(false);
                        number.setFocusableInTouchMode(false);
                }
                return v;
        }
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	    openOptionsMenu();
	    hasLoaded = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.barcodes_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.barcodeMenu:
            Intent barcodeIntent = new Intent(getApplicationContext(), BarcodeAddActivity.class);
    		startActivity(barcodeIntent);
	    	break;
        case R.id.homeMenu:
            // The flag is set before MoreActivity starts; FLAG_ACTIVITY_CLEAR_TOP brings back an
            // existing instance and closes the activities above it.
            myAppGlobal.setGoingBackHomePageFromInternal(true);
            Intent goBackMain = new Intent(getApplicationContext(), MoreActivity.class);
            goBackMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goBackMain);
            break;
        case R.id.searchMenu:
            Intent searchIntent = new Intent(getApplicationContext(), SearchActivity.class);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(searchIntent);
            break;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    if(hasLoaded)
	    {
	    	openOptionsMenu();
	    }
	    
	    // adapter is null only if onCreate has not finished, so this skips both the views and the
	    // save.
	    if(adapter != null)
	    {
		    try
		    {
		    	// Nothing is made visible here when the list is empty; that is done only by the
		    	// delete dialog.
		    	if(myAppGlobal.getBarcodeList().size() > 0)
		    	{
		    		   TextView noBarcodeText = (TextView)findViewById(R.id.no_barcode_message);
					   noBarcodeText.setVisibility(View.GONE);
					   
					   ImageView noBarcodeImage = (ImageView)findViewById(R.id.no_barcode_image);
					   noBarcodeImage.setVisibility(View.GONE);
		    	}
			    
			    try
			    {
			    	// MODE_PRIVATE replaces the file's contents, so the file always holds the
			    	// latest full list, overwritten on every resume.
			    	FileOutputStream fos = openFileOutput("BarcodeList", MODE_PRIVATE);
			    	ObjectOutputStream os = new ObjectOutputStream(fos);
			    	os.writeObject(myAppGlobal.getBarcodeList());
			    	os.flush();
			    	os.close();
			    }
				catch(Exception ex)
				{ 
					ex.toString(); 
				}
			}
			catch(Exception ex)
			{ 
				ex.toString(); 
			}
		    
		    adapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Appends one fixed sample barcode; the adapter is not notified, so the row appears after the
	 * next onResume.
	 */
	public void AddBarcodes()
	{
		Barcode barcode = new Barcode();
		barcode.setTitle("Barcode1");
		barcode.setNumber("1548625448522");
		barcode.setType("Type1");
		myAppGlobal.getBarcodeList().add(barcode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 0 with RESULT_OK is handled; the scanned text becomes the number and
		// its format the type, under a fixed title.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				Barcode newBarcode = new Barcode();
				
				newBarcode.setTitle("Test barcode");
				newBarcode.setNumber(contents);
				newBarcode.setType(format);
				myAppGlobal.getBarcodeList().add(newBarcode);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The row's number and type are passed as extras to whatever activity handles the ENCODE
		// action.
		String contents = ((Barcode)getListAdapter().getItem(position)).getNumber();
		String format = ((Barcode)getListAdapter().getItem(position)).getType();
		
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.putExtra("ENCODE_DATA", contents);
		intent.putExtra("ENCODE_FORMAT", format);
		startActivity(intent);
	}
}
