package com.elnevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.elnevel.R;
import com.elnevel.Utils;

/**
 * Class representing the dialog displaying the Terms of Use document.
 */
public class DialogTermsOfUse extends Dialog{

    /** A <code>WebView</code> where the Terms of Use are loaded. */
    private WebView mWebView;

    /**
     * The dialog constructor.
     * 
     * @param context
     *         Application context
     */
    public DialogTermsOfUse(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstValues) {
        super.onCreate(savedInstValues);
        
        // Must come before setContentView, as a window feature cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.tab);
        
        setContentView(R.layout.dialog_terms_of_use);
        
        mWebView = (WebView) findViewById(R.id.dialog_terms_of_use_webview);
        
        // The window is sized from the screen with factors 0.9 and 0.8, after the content view
        // exists.
        Point p = Utils.getSizeFromScreen(getContext(), 0.9f, 0.8f);
        
        getWindow().setLayout(p.x, p.y); 
        
        String file = getContext().getString(R.string.dialog_terms_of_use_file);
        
        // The file name is a string resource, so each locale can name its own asset file.
        mWebView.loadUrl("file:///android_asset/" + file);
    }
}
