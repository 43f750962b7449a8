package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog under the name the shrunk build gives it, with its builder
 * c.a, over the framework's AlertDialog: a(listener) is the positive button, b(listener) the negative one.
 */
public class c
{
    private final AlertDialog dialog;

    c(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public void show()
    {
        dialog.show();
    }

    public static class a
    {
        private final AlertDialog.Builder builder;

        public a(Context context)
        {
            builder = new AlertDialog.Builder(context);
        }

        public a b(CharSequence message)
        {
            builder.setMessage(message);
            return this;
        }

        public a a(DialogInterface.OnClickListener listener)
        {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public a b(DialogInterface.OnClickListener listener)
        {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public c a()
        {
            return new c(builder.create());
        }
    }
}
