/*
 * Shows the dialog_view layout as a full-width sheet pinned to the bottom of the screen, closed by
 * a tap outside. Its button only forwards to the OnConfirmListener and leaves closing the dialog
 * to the caller.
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

public class BottomDialog extends Dialog {

    private TextView confirmButton;
    public OnConfirmListener confirmListener;

    public BottomDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.dialog_view);
        // An empty BitmapDrawable draws nothing, so the default dialog window background is
        // removed and only the layout shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        initButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButton() {
        confirmButton = findViewById(R.id.dialog_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener !=null){
                    confirmListener.onConfirm();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
        // edges; onStart redoes this each time the dialog is shown.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        // With a navigation bar present, the window is added while not focusable and made
        // focusable right after super.show(), so it takes key input again once shown.
        if (ScreenUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface OnConfirmListener{
        void onConfirm();
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }
}
