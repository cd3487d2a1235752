/*
 * A settings entry that, once tapped, broadcasts the application's logout action so that whatever
 * receives it can log the user out.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import net.dorlavan.komunikator2.Application;

public class LogoutPreference extends Preference {
    public LogoutPreference(Context context) {
        super(context);
    }

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        // The base click handling runs before the logout broadcast is sent.
        super.onClick();

        // logout user
        getContext().sendBroadcast(new Intent(Application.ACTION_LOGOUT));
    }
}
