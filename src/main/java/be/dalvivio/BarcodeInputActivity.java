/*
 * Edits the barcode held as selected in the shared application object and adds it to the shared
 * barcode list. onCreate fills both fields from the selected barcode, which must already be set
 * because it is read without a null check. When save is tapped and either field is empty, an alert
 * is shown and nothing changes. Otherwise both values are written back into the selected barcode,
 * that object is appended to the global list, and the screen closes. The list reaches storage only
 * when BarcodesActivity's onResume writes it.
 */
package be.dalvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class BarcodeInputActivity extends Activity
{
    private MyAppGlobal myAppGlobal;

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        setContentView(R.layout.barecodeinput);

        myAppGlobal = (MyAppGlobal) getApplicationContext();

        final EditText addBarcodeTitle = (EditText) findViewById(R.id.addBarcodeTitle);
        final EditText addBarcodeNumber = (EditText) findViewById(R.id.addBarcodeNumber);
        Button addBarcodeSaveButton = (Button) findViewById(R.id.addBarcodeSaveButton);

        addBarcodeSaveButton.setOnClickListener(save);

        addBarcodeTitle.setText(myAppGlobal.getSelectedBarcode().getTitle());
        addBarcodeNumber.setText(myAppGlobal.getSelectedBarcode().getNumber());
    }

    public View.OnClickListener save = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The fields are looked up again because this listener is a field initializer and
            // cannot see the locals of onCreate.
            final EditText addBarcodeTitle = (EditText) findViewById(R.id.addBarcodeTitle);
            final EditText addBarcodeNumber = (EditText) findViewById(R.id.addBarcodeNumber);

            // Only a fully empty field is rejected; a field holding just spaces passes this check
            // and is saved.
            if(addBarcodeTitle.getText().toString().equals("") || addBarcodeNumber.getText().toString().equals("")){
                AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                alertDialog.setTitle(v.getContext().getResources().getString(R.string.empty_field));
                alertDialog.setMessage(v.getContext().getResources().getString(R.string.empty_field_message));
                alertDialog.show();
            }
            else {
                myAppGlobal.getSelectedBarcode().setTitle(addBarcodeTitle.getText().toString());
                myAppGlobal.getSelectedBarcode().setNumber(addBarcodeNumber.getText().toString());
                // This appends the same object whose fields were just set, so the list holds a
                // reference to the selected barcode, not a copy.
                myAppGlobal.getBarcodeList().add(myAppGlobal.getSelectedBarcode());

                BarcodeInputActivity.this.finish();
            }
        }

    };
}
