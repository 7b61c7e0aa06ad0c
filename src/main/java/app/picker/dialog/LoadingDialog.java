/*
 * Progress dialog built from dialog_loading that ignores touches outside and consumes the back
 * key. A back press goes to the OnLoadingCancelListener instead, leaving the caller to decide
 * whether to dismiss. A message given to the three argument constructor is written into load_text
 * when the dialog is created.
 */
package app.picker.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.beautiful.m559.t0vestudio.R;

public class LoadingDialog extends ProgressDialog {

    private String message = null;
    private OnLoadingCancelListener cancelListener;

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    public LoadingDialog(Context context, int theme) {
        super(context,theme);
    }

    private void updateLayout(Context context) {
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attrs);

        if (this.message != null) {
            // This runs from onCreate after setContentView, so load_text exists; without a message
            // the view keeps the visibility given in the layout.
            TextView tv = findViewById(R.id.load_text);
            tv.setText(this.message);
            tv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
        updateLayout(getContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelListener != null) {
                cancelListener.onCancelled();
            }
            // Returning true even when no listener is set keeps the back key away from the default
            // cancel handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnLoadingCancelListener {
        void onCancelled();
    }

    public void setOnLoadingCancelListener(OnLoadingCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }
}
