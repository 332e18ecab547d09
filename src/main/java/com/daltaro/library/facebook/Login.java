/*
 * Posts a message through a Facebook feed dialog, logging in first when the session is not valid.
 * init must run before any other call: it stores the activity, SDK object and permissions, creates
 * the handler and registers one listener for both login and logout events. A successful auth saves
 * the session through SessionStore, and after login the dialog opens through sendMessage.
 */
package com.daltaro.library.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class Login
{
	private static final String TAG = "daltaro-facebook";
	private Facebook mFb;
	private Activity mActivity;
	private String[] mPermissions;
	private Handler mHandler;
	private SessionListener mSessionListener = new SessionListener();
	private String mMessage;
	
	public void init(Activity activity, Facebook fb, String permissions[])
	{
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		
		// Handler() binds to the looper of the thread that calls init, which is where
		// LogoutRequestListener later posts onLogoutFinish.
		mHandler = new Handler();
        mMessage = "";
		
		SessionEvents.addAuthListener(mSessionListener);
	    SessionEvents.addLogoutListener(mSessionListener);
	}
	
	
	public void connexion()
	{
		// A valid session skips authorization and opens the post dialog at once; otherwise the
		// dialog opens from LoginDialogListener.onComplete.
		if (mFb.isSessionValid())
		{
            Log.i(TAG, "logged");
            sendMessage();
        }
		else
		{
            Log.i(TAG, "try to log");
			mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
		}
	}

    /**
     * Sets the description of the next post; until called it stays an empty string.
     */
    public void setMessage(String msg)
    {
        mMessage = msg;
    }

    public void sendMessage()
    {
        Bundle params = new Bundle();
        String capt = "Tip-Off";
        params.putString("picture", "http://i.imgur.com/0B7P0.png");
        params.putString("caption", capt);
        params.putString("description", mMessage);
        params.putString("name", "Tip-Off Basketball");
        params.putString("link", " http://www.studio.example/tipoff");

        mFb.dialog(mActivity, "stream.publish", params, new BaseDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                Log.i(TAG, "Message posted");
            }
        });
    }
	
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener
	{
		public void onAuthSucceed()
		{
		    SessionStore.save(mFb, mActivity);
		}

		public void onAuthFail(String error)
		{
		}
	
		public void onLogoutBegin()
		{
		}
	
		public void onLogoutFinish()
		{
		    SessionStore.clear(mActivity);
		}
	}
	
	private class LogoutRequestListener extends BaseRequestListener
	{
		public void onComplete(String response, final Object state)
		{
		    // callback should be run in the original thread,
		    // not the background thread
		    mHandler.post(new Runnable()
		    {
		    	public void run()
		    	{
		    		SessionEvents.onLogoutFinish();
		    	}
		    });
		}
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener
	{
        public void onComplete(Bundle values)
        {
        	SessionEvents.onLoginSuccess();
            sendMessage();
        }

        public void onFacebookError(FacebookError error)
        {
        	SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error)
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel()
        {
            // A cancel goes through the same error event as real errors, with a fixed message in
            // place of an error text.
            SessionEvents.onLoginError("Action Canceled");
        }
    }
}
