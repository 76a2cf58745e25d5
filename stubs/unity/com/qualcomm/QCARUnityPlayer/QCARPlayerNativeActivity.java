package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;

/**
 * Stand-in for the Unity/Vuforia player activity, a host engine that is not rebuilt here: a plain
 * Activity, so that UnityTestActivity opens. It shows nothing of its own.
 */
public class QCARPlayerNativeActivity extends Activity
{
}
