/*
 * Centered two-button dialog over dialog_select, offering cancel and retry actions. Each button
 * calls the matching OnSelectActionListener method and then dismisses the dialog, but only when a
 * listener is set; with none, taps do nothing. The two argument constructor also replaces the
 * content and button texts from string resources, while the one argument form keeps whatever the
 * layout holds.
 */
package app.picker.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.support.ScreenUtils;

import com.beautiful.m559.t0vestudio.R;

public class SelectDialog extends Dialog {

    private Context context;
    private TextView contentView;
    private TextView cancelView;
    private TextView retryView;
    public OnSelectActionListener listener;

    public SelectDialog(Context context) {
        super(context);
        this.context = context;
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.dialog_select);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    /**
     * Repeats the whole setup of the one argument constructor, then sets the texts; updateTexts
     * must follow bindViews, which looks up the views it writes to.
     */
    public SelectDialog(Context context, int action) {
        super(context);
        this.context = context;
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.dialog_select);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        bindViews();
        updateTexts(action);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        contentView = findViewById(R.id.dialog_content);
        cancelView = findViewById(R.id.dialog_cancel);
        retryView = findViewById(R.id.dialog_retry);

        // Touches outside also close the dialog, but that path calls no listener method; only the
        // buttons report.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCancel();
                    // Dismissal follows the callback, so the dialog is still showing while
                    // onCancel runs.
                    dismiss();
                }
            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onRetry();
                    dismiss();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        // Unlike BottomDialog's sheet, this window wraps its content and sits centered; onStart
        // reapplies this each time it is shown.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    public void setOnSelectActionListener(OnSelectActionListener listener) {
        this.listener = listener;
    }

    public interface OnSelectActionListener{
        void onCancel();
        void onRetry();
    }

    @Override
    public void show() {
        // Same focus handling as BottomDialog.show: with a navigation bar, the window is shown
        // non-focusable and made focusable again right after.
        if (ScreenUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    // The texts are set the same way whatever value is passed
    private void updateTexts(int update) {
        contentView.setText(context.getString(R.string.files_back_content));
        cancelView.setText(context.getString(R.string.dialog_exit));
        retryView.setText(context.getString(R.string.dialog_cancel));
    }
}
