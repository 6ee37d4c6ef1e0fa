/*
 * A full-screen dialog that does not dim what is behind it and shows a message next to an optional
 * icon. Callers chain setMessage and setIcon on one instance, then call show, which stretches the
 * window to fill its parent.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zhy.autolayout.utils.AutoUtils;

public class IconToastDialog extends Dialog {

  /**
   * Icon codes accepted by setIcon. TYPE_INFO matches no case there, so passing it leaves the
   * image the layout already shows.
   */
  public static final int TYPE_SUCCESS = 1; // 成功
  public static final int TYPE_WARNING = 2; // 警告
  public static final int TYPE_INFO = 3;

  private TextView messageView;
  private ImageView iconView;

  public IconToastDialog(@NonNull Context context) {
    super(context, R.style.mydialog);
    Window win = getWindow();
    if (null != win) {
      // A dim amount of 0 keeps the screen behind the dialog at full brightness.
      win.setDimAmount(0f);
    }
    initView();
  }

  private void initView() {
    View view = View.inflate(getContext(), R.layout.dialog_icon_toast, null);
    messageView = view.findViewById(R.id.toast_message);
    iconView = view.findViewById(R.id.toast_icon);
    AutoUtils.auto(view);
    setContentView(view);
  }

  public IconToastDialog setMessage(String message) {
    this.messageView.setText(message);
    return this;
  }

  public IconToastDialog setIcon(int icon) {
    switch (icon) {
      case TYPE_SUCCESS:
        iconView.setImageResource(R.mipmap.toast_icon_success);
        break;
      case TYPE_WARNING:
        iconView.setImageResource(R.mipmap.toast_icon_warning);
        break;
      default:
        break;
    }
    return this;
  }

  @Override
  public void show() {
    // Width and height are set before super.show, so the window fills the screen on its first
    // layout.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);
    super.show();
  }
}
