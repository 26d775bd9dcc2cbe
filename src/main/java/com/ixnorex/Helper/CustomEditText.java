/*
 * An EditText that hides a companion view and an optional slider while the user touches it, and
 * shows them again when Back closes the keyboard. setView must be called first; with no companion
 * view, touches and Back behave as in a plain EditText. onKeyPreIme catches Back before the input
 * method sees it and hides the soft keyboard.
 */
package com.ixnorex.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText {

    /**
     * Kept so that onKeyPreIme can look up the input method service.
     */
    Context context;
    View view,slider;

    public View getView() {
        return view;
    }

    public void setView(View vew, View slide) {
        this.view = vew;
        this.slider = slide;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean sucess = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0); // Hide
            if(view!=null){
                // Returning true only when a companion view exists consumes Back, so the activity
                // does not also handle it. Dropping focusability keeps the field from holding
                // focus once the keyboard is gone. Any other key restores focusability.
                sucess = true;
                view.setVisibility(View.VISIBLE);
                if(slider!=null){
                    slider.setVisibility(View.VISIBLE);
                }
                setFocusable(false);
            }else{
                setFocusable(true);
            }
        }else{
            setFocusable(true);
        }
        return sucess;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(view!=null){
            view.setVisibility(View.GONE);
            if(slider!=null){
                slider.setVisibility(View.GONE);
            }
        }
            return super.onTouchEvent(event);

    }
}
