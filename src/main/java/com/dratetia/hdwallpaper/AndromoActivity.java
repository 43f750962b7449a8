package com.dratetia.hdwallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the action bar and Up to the parent screen.
 */
public abstract class AndromoActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The subclass looks up its views after this, so the content view is set first.
        setContentView();

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            if (!isToolbarEnabled())
            {
                actionBar.hide();
            }
            else
            {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable() && getParentClass() != null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Class<?> parentClass = getParentClass();

        if ((item.getItemId() == android.R.id.home) && (parentClass != null))
        {
            Intent intent = new Intent(this, parentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
    * Returns the first class that getParentClassNamesArray names, or null where there is none or it is this
    * screen itself
    */
    private Class<?> getParentClass()
    {
        String[] names = getParentClassNamesArray();

        if ((names == null) || (names.length == 0) || names[0].equals(getClass().getName()))
        {
            return null;
        }

        try
        {
            return Class.forName(names[0]);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
    * Sets the action bar's title
    */
    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Answers questions about the app's theme
     */
    public static class ThemeHelper
    {
        /**
        * Whether the name of the app's theme resource holds the given word, ignoring case
        */
        public boolean hasTheme(Context context, String word)
        {
            int theme = context.getApplicationInfo().theme;

            return (theme != 0) && context.getResources().getResourceEntryName(theme).toLowerCase()
                .contains(word.toLowerCase());
        }
    }
}
