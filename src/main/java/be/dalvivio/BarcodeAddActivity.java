/*
 * Lets the user create a loyalty card in one of two ways: by handing off to an external scanner
 * app through an implicit intent, or by starting from an empty card to type in. Both paths end in
 * openInput. The scan path first goes through onActivityResult, matched on request code 0.
 * openInput puts the card into the shared MyAppGlobal object and replaces this screen with the
 * input screen.
 */
package be.dalvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import be.dalvivio.BusinessObjects.Barcode;

/**
 * Starts a new loyalty card: scanned by the ZXing scanner app, or typed in by hand. Either way
 * the new barcode becomes the selected one and BarcodeInputActivity takes over.
 */
public class BarcodeAddActivity extends Activity
{
    /**
     * The shared application object, set in onCreate before any click listener can fire; openInput
     * depends on it being set.
     */
    private MyAppGlobal myAppGlobal;

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        setContentView(R.layout.barcodeadd);

        myAppGlobal = (MyAppGlobal) getApplicationContext();

        Button scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                try {
                    // Request code 0 must match the check in onActivityResult, or a successful
                    // scan would be ignored there.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException ex) {
                    AlertDialog alertDialog = new AlertDialog.Builder(BarcodeAddActivity.this).create();
                    alertDialog.setTitle(R.string.install_barcode_title);
                    alertDialog.setMessage(getResources().getString(R.string.install_barcode_desc));
                    alertDialog.show();
                }
            }
        });

        Button manualButton = (Button) findViewById(R.id.manualButton);
        manualButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank card whose title, number and type all start as null, to be filled in on
                // the input screen.
                openInput(new Barcode());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan, or any other request code, does nothing, so the user stays here and
        // can retry or switch to manual entry.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Barcode newBarcode = new Barcode();
            newBarcode.setNumber(intent.getStringExtra("SCAN_RESULT"));
            // The scanner's format name, for example EAN_13, becomes the card type; the card list
            // later passes it back as the encode format.
            newBarcode.setType(intent.getStringExtra("SCAN_RESULT_FORMAT"));
            openInput(newBarcode);
        }
    }

    /**
     * Hands the barcode to the input screen and closes, so that saving returns to the card list.
     */
    private void openInput(Barcode barcode)
    {
        myAppGlobal.setSelectedBarcode(barcode);
        startActivity(new Intent(getApplicationContext(), BarcodeInputActivity.class));
        finish();
    }
}
