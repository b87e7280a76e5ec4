/*
 * A WebView subtype that adds no behavior; its three constructors pass their arguments straight to
 * the matching WebView constructors.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

class FBUIWebView extends WebView {
    public FBUIWebView(Context context) {
        super(context);
    }

    public FBUIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FBUIWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
