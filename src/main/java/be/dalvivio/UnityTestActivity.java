/*
 * Opens the QCAR Unity player screen; onCreate only defers to the base class.
 */
package be.dalvivio;

import android.os.Bundle;

import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;

public class UnityTestActivity extends QCARPlayerNativeActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
    }
}
