/*
 * Keeps a stack of shown dialogs, so showing one hides the previous top and closing the top shows
 * the one below. On an empty stack showDialog first pushes a TransparentDialog, so two entries
 * normally mean one real dialog, and closing at that size dismisses everything. A show can also be
 * posted through the SDK's main handler.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import static com.dc.angry.plugin_lp_dianchu.tools.LoginConstants.LOG_PREFIX;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dc.angry.api.R;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseDialog2;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.TransparentDialog;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.utils.log.Agl;

import java.util.Stack;

/**
 * 管理Dialog栈
 */
public class DialogManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile DialogManager instance = null;
    public final Stack<Dialog> dialogStack = new Stack<>();
    public final Handler mainHandler;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public DialogManager() {
        // DianchuSdkManager must already be initialised when the first instance is created.
        this.mainHandler = DianchuSdkManager.getInstance().getMainHandler();
    }

    /**
     * 保存一个Dialog
     *
     * @param dialog 保存的Dialog
     */
    public synchronized void attachDialog(Dialog dialog) {
        Agl.i(LOG_PREFIX + "Dialog attach dialog :" + dialog.getClass().getSimpleName());
        dialogStack.add(dialog);
    }

    /**
     * 移除一个Dialog
     *
     * @param dialog 移除的Dialog
     */
    public synchronized void detachDialog(Dialog dialog) {
        // Afterwards, a BaseMvpDialog left on top reports a behavior event; nothing more happens
        // if the stack is empty.
        Agl.i(LOG_PREFIX +"Dialog detach dialog :" + dialog.getClass().getSimpleName());
        dialogStack.remove(dialog);
        if (dialogStack.size() == 0) {
            return;
        }
        Dialog current = dialogStack.peek();
        if (current instanceof BaseMvpDialog) {
            ((BaseMvpDialog) current).reportBehavior("behavior_0600");
        }
    }

    /**
     * 关闭栈顶Dialog并将前一个Dialog显示出来
     */
    public void dismissAndShowTop(Dialog dialog) {
        // Two entries are the backdrop plus one dialog, so everything is dismissed rather than
        // leaving the backdrop showing alone.
        if (dialogStack.size() == 2) {
            this.dismissAll();
            return;
        }

        this.detachDialog(dialog);
        if (dialogStack.isEmpty()) {
            return;
        }
        Agl.i(LOG_PREFIX + "Dialog: dialog size :" + dialogStack.size());

        // The window calls run directly on the main thread; from any other thread they are posted
        // to the main handler.
        if (Looper.getMainLooper().getThread().getId() ==
                Thread.currentThread().getId()) {
            dialog.dismiss();
            dialogStack.peek().show();
        } else {
            mainHandler.post(() -> {
                dialog.dismiss();
                dialogStack.peek().show();
            });
        }
    }

    /**
     * Skipped once DianchuSdkManager reports its activity destroyed. Otherwise showDialog is
     * wrapped in an Action0 and sent as a MSG_RUN_ACTION message, using the dialog's own context.
     */
    public void postShowDialog(Dialog dialog) {
        if (DianchuSdkManager.activityDestroyed) {
            return;
        }
        Action0 action0 = () -> showDialog(dialog, dialog.getContext());
        Message message = DianchuSdkManager.getInstance().getMainHandler().obtainMessage();
        message.what = MessageHandler.MSG_RUN_ACTION;
        message.arg1 = 1;
        message.obj = action0;
        DianchuSdkManager.getInstance().getMainHandler().sendMessage(message);
    }

    /**
     * 清除栈中所有Dialog
     */
    public synchronized void dismissAll() {
        Agl.i(LOG_PREFIX + "Dialog: DialogUtils exit() dialog size :" + dialogStack.size());
        // Iteration runs from bottom to top. detachDialog is bypassed, so no behavior event is
        // reported.
        for (Dialog dialog : dialogStack) {
            dialog.dismiss();
            Agl.i(LOG_PREFIX + "Dialog: " + dialog.getClass().getSimpleName());
        }
        dialogStack.clear();
    }

    /**
     * 移除并显示栈顶
     */
    public void dismissTop() {
        if (dialogStack.size() == 0) {
            return;
        }
        Dialog dialog = dialogStack.peek();
        this.dismissAndShowTop(dialog);
        Agl.i(LOG_PREFIX + "Dialog: dialog size :" + dialogStack.size());
    }


    /**
     * 获取栈的大小
     *
     * @return 栈的大小
     */
    public int getDialogCount() {
        return dialogStack.size();
    }

    /**
     * 显示Dialog
     *
     * @param dialog 新的要显示的Dialog
     */
    public final void showDialog(Dialog dialog, Context context) {
        // Example: on an empty stack the backdrop is pushed and the new dialog makes the size 2;
        // the next call sees size 2, hides the current top and pushes a third.
        if (this.getDialogCount() == 0) {
            BaseDialog2 aDialog = new TransparentDialog(context);
            this.attachDialog(aDialog);
            aDialog.show();
        }

        if (dialogStack.size() > 1) {
            Dialog currentDialog = dialogStack.peek();
            if (currentDialog instanceof BaseDialog2) {
                ((BaseDialog2) currentDialog).setWindowAnimation(R.style.popwin_anim_style);
            }
            currentDialog.hide();
        }

        this.attachDialog(dialog);
        dialog.show();
        // The animation style is set only from the third entry on, after show() has run.
        if (dialogStack.size() > 2 && dialog instanceof BaseDialog2) {
            ((BaseDialog2) dialog).setWindowAnimation(R.style.dialog_anim_style);
        }
        // Every TransparentDialog other than the new dialog is hidden but stays in the stack.
        for (Dialog dialog1 : dialogStack) {
            if (dialog != dialog1 && dialog1 instanceof TransparentDialog) {
                dialog1.hide();
            }
        }
        Agl.i(LOG_PREFIX + "Dialog: dialog size :" + dialogStack.size());
    }

    public void dismissDialog(Dialog dialog) {
        // Only the top dialog goes through the stack logic; any other dialog is just dismissed.
        if (dialog == getTopDialog()) {
            dismissTop();
        } else {
            dialog.dismiss();
        }
    }

    public Dialog getTopDialog() {
        // Returns null instead of letting peek throw EmptyStackException on an empty stack.
        if (dialogStack.size() == 0) {
            return null;
        }
        return dialogStack.peek();
    }
}
