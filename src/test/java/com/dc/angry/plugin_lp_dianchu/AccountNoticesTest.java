package com.dc.angry.plugin_lp_dianchu;

import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CancellationTipsDialog;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.dc.angry.plugin_lp_dianchu.LoginScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J23 (part): the deletion notice tells the days and hours left and its button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNoticesTest {

    @BeforeClass
    public static void firstProcess() throws Exception {
        newProcess();
    }

    @After
    public void nextProcess() throws Exception {
        settle();
        newProcess();
    }

    @Test
    public void deletionNoticeShowsTheTimeLeft() {
        AngryActivity game = startGame();
        AtomicBoolean confirmed = new AtomicBoolean();
        DialogManager.getInstance().postShowDialog(new CancellationTipsDialog(game, R.style.MyDialog, 0, () -> confirmed.set(true)));
        CancellationTipsDialog dialog = top(CancellationTipsDialog.class);
        assertEquals("注销申请已提交，将在7天（168小时）后完成注销。7天（168小时）内重新登录可撤销注销。", dialog.contentView6.getText().toString());
        tap(dialog.verifyView);
        assertTrue(confirmed.get());
        assertEquals(0, DialogManager.getInstance().getDialogCount());
    }
}
