/*
 * Base activity that gives subclasses a full-screen wait overlay, a toast helper and a shared
 * popupDialog slot. showWait inflates the overlay on first use and later only toggles its
 * visibility. While the overlay shows, it swallows all touches and the first Back press. onCreate
 * must run before showToast, because it creates toaster.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evberex.telematic.function.ToastDialogHelper;

public class WaitActivity extends Activity{
    private View waitView;
    private ToastDialogHelper toaster;
    protected AlertDialog popupDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toaster = new ToastDialogHelper(this);
    }

    
    protected void showWait(){
        if (waitView == null) {
            waitView = this.getLayoutInflater().inflate(R.layout.wait, null);
            // Consuming every touch blocks the controls underneath while waiting.
            waitView.setOnTouchListener(new View.OnTouchListener (){
    
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Added on top of the existing content rather than replacing it.
            addContentView(waitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            waitView.setVisibility(View.VISIBLE);
        }
    }
    
    protected void hideWait(){
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
    }
    
    protected boolean isWaitShowing() {
        if(this.waitView != null) {  
            return this.waitView.getVisibility() == View.VISIBLE ? true : false;  
        }  
        return false;
    }
    
    /*显示toast*/
    public void showToast(String str)
    {
            toaster.showToast(str);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a non-repeating Back press is swallowed, and only while the overlay is visible.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0&&this.waitView != null && this.waitView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    

}
