/*
 * Stand-in for the image-picker screen of the com.zhy image loader sample. The app names it only in
 * SelectPicturePopWindow.pickPhoto(), a private method nothing calls, so it is a bare activity
 * (declared in the manifest) that shows nothing.
 */
package com.zhy.imageloader;

import android.app.Activity;

public class MainActivity extends Activity {
}
