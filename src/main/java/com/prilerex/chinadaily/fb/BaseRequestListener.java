package com.prilerex.chinadaily.fb;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Graph API request listeners; each subclass handles the answer in onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
