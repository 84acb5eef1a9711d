/*
 * Builds a tip dialog that cannot be cancelled. Its layout, title visibility and message are
 * chosen from the title and message text. It then shows zero to three buttons, depending on how
 * many labels arrive in texts. Click handlers come from listeners by index, and a null entry, or
 * no labels at all, gives a button that only closes the dialog. Callers construct it and then call
 * show(); dismiss() is what every default handler and the pending-order link call.
 */
package cn.ralledor.phone.coach.order.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.coach.order.ui.UnfinishedOrderActivity;

/**
 * 提示框
 */
public class TipDialog {

    TextView titleView, messageView;

    Dialog dialog;
    private Context context;
    private String title;
    private View contentView;

    /**
     * message must not be null, since it is read with toString(). For one to three labels,
     * listeners must hold at least as many entries as texts, or indexing throws.
     */
    public TipDialog(final Context context, String title, CharSequence message,
                     String[] texts, View.OnClickListener[] listeners) {
        this.context = context;
        this.title = title;

        dialog = new Dialog(context, R.style.tip_dialog);
        // The back key cannot close it, so a button, or the pending-order message link, has to
        // call dismiss().
        dialog.setCancelable(false);

        // An empty BitmapDrawable replaces the window's default background, so only the inflated
        // layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        contentView = LayoutInflater.from(context).inflate(R.layout.tip_dialog, null);
        if (!StringUtils.isEmpty(title)) {
            // The refund-confirmation title swaps in a different layout. That layout must contain
            // the same view ids looked up below, or findViewById returns null.
            if ("请确认退票信息".equals(title)) {
                contentView = LayoutInflater.from(context).inflate(R.layout.tui_tip_dialog, null);
            }
        }
        dialog.setContentView(contentView);
        titleView = (TextView) dialog.findViewById(R.id.tv_head);
        // The title view is only forced visible for a non-empty title; otherwise it keeps whatever
        // visibility the layout gives it.
        if (!StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
        }

        // The drawables are read before any change so that case 3 can set them back with intrinsic
        // bounds.
        Drawable[] drawables = titleView.getCompoundDrawables();
        titleView.setText(title);

        // A message mentioning 时间/票价 hides the title. Because it is INVISIBLE rather than GONE,
        // the title still keeps its space.
        if (message.toString().contains("时间/票价")) {
            titleView.setVisibility(View.INVISIBLE);
        }

        messageView = (TextView) dialog.findViewById(R.id.tv_tip);
        // For the pending-order notice, the given message is replaced by fixed coloured HTML, and
        // the whole message view becomes a link.
        if (message.toString().contains("未完成的待支付订单")) {
            titleView.setVisibility(View.INVISIBLE);
            messageView.setText(Html
                    .fromHtml("<html><body><font color=\"#3d9af0\">您还有未完成的待支付订单，请您点击</font>"
                            + "<font color=\"#349949\">【待支付订单】</font>"
                            + "<font color=\"#0f4492\" >进行处理！</font>"
                            + "</body></html>"));
            messageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // This uses the constructor's context, so that context must be able to start
                    // an activity; the dialog closes after the launch.
                    Intent intent = new Intent(context, UnfinishedOrderActivity.class);
                    context.startActivity(intent);

                    dismiss();
                }
            });
        } else {
            messageView.setText(message);
        }

        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        Button leftButton = (Button) dialog.findViewById(R.id.btn_left);
        Button rightButton = (Button) dialog.findViewById(R.id.btn_right);
        View lineView = dialog.findViewById(R.id.tip_dialog_view);

        // All three buttons start hidden, so each branch below only reveals what it needs.
        cancelButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        // With null texts only the 取消 button appears, and it just closes the dialog; the early
        // return skips the switch.
        if (texts == null) {
            setupCancelButton(cancelButton);
            return;
        }

        switch (texts.length) {
        case 0:
            setupCancelButton(cancelButton);
            break;
        // A null label falls back to 确定. The divider is hidden because there is no second button.
        case 1:     //仅1个按钮的对话框显示右侧按钮
            rightButton.setVisibility(View.VISIBLE);
            if (texts[0] == null) {
                rightButton.setText("确定");
            } else {
                rightButton.setText(texts[0]);
            }
            lineView.setVisibility(View.GONE);
            bindClickListener(listeners[0], rightButton);
            break;
        // Two labels map in order to the cancel and right buttons. For example, {"取消","确定"} puts
        // 取消 on the cancel button and 确定 on the right one, with listeners[0] and listeners[1]
        // bound the same way.
        case 2:
            cancelButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            cancelButton.setText(texts[0]);
            rightButton.setText(texts[1]);
            lineView.setVisibility(View.VISIBLE);
            bindClickListener(listeners[0], cancelButton);
            bindClickListener(listeners[1], rightButton);
            break;
        // With three entries, texts[0] is not displayed: listeners[0] is bound to the title view,
        // and texts[1] and texts[2] label the left and right buttons. A length above three matches
        // no case, so no button is shown.
        case 3:
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
            leftButton.setText(texts[1]);
            rightButton.setText(texts[2]);
            bindClickListener(listeners[0], titleView);
            bindClickListener(listeners[1], leftButton);
            bindClickListener(listeners[2], rightButton);
            break;
        }
    }

    private void setupCancelButton(Button cancelButton) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * A supplied listener replaces the default, so the dialog stays open after the click unless
     * that listener calls dismiss().
     */
    private void bindClickListener(View.OnClickListener listener, TextView button) {
        if (listener == null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            button.setOnClickListener(listener);
        }
    }

    /** 展示 */
    public void show() {
        dialog.show();
    }

    /** 消失 */
    public void dismiss() {
        dialog.dismiss();
    }
}
