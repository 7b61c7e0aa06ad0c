/*
 * Centered dialog with a title, a message and ok and cancel buttons, configured through chained
 * setters before it is shown. The setters only store strings; onCreate inflates the layout, then
 * bindViews looks up the views and fillViews copies the strings into them, so values set after the
 * first show do not reach the screen. Both buttons pass the dialog to the OnMessageButtonListener
 * and neither dismisses it, so the listener must call dismiss itself.
 */
package app.picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beautiful.m559.t0vestudio.R;

public class MessageDialog extends Dialog {


    private View rootView;
    private TextView okView;
    private TextView cancelView;
    private Context context;
    public OnMessageButtonListener listener;
    private String title, content, cancelText, okText;
    private TextView contentView;
    private TextView titleView;
    private int layoutRes;


    public MessageDialog(Context context) {
        super(context, R.style.popDialog);
        this.context = context;
        this.layoutRes = R.layout.new_dialog_permission;
    }

    /**
     * The one argument constructor uses the permission dialog's layout; this one takes another.
     */
    public MessageDialog(Context context, int layoutRes) {
        // Any layout passed here must hold views with the ids title, content, cancel and ok, since
        // bindViews looks each one up and fillViews uses them all.
        this(context);
        this.layoutRes = layoutRes;
    }


    private void bindListeners() {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOkClick(MessageDialog.this);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancelClick(MessageDialog.this);
                }
            }
        });
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        cancelView = findViewById(R.id.cancel);
        okView = findViewById(R.id.ok);
        fillViews();
    }

    private void fillViews() {
        // A null or empty title hides the title view; an empty cancel text likewise hides the
        // cancel button, while a non-empty one keeps the visibility set in the layout.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        contentView.setText(content);
        okView.setText(okText);

        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the root's layout_width and layout_height are not applied;
        // the window size comes from the setLayout call below instead.
        rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        final Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(rootView);
        bindViews();
        bindListeners();

        // Outside taps do not close it; the back key still can, since cancelable is left
        // unchanged.
        setCanceledOnTouchOutside(false);
    }

    public MessageDialog setListener(OnMessageButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setTitleText(String title) {
        this.title = title;
        return this;
    }


    public MessageDialog setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public MessageDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public MessageDialog setOkText(String ok) {
        this.okText = ok;
        return this;
    }

    public interface OnMessageButtonListener {
        void onOkClick(MessageDialog dialog);

        void onCancelClick(MessageDialog dialog);
    }
}
