/*
 * Offers a panel of buttons and a language grid that change SDK state at run time and then, in
 * most cases, finish the host activity. Several buttons use reflection to read and overwrite
 * private fields of the DianchuSdkManager singleton and a static field of DialogUtil: orientation,
 * the mainland flag, isWsyApp and isNeedLongeLogin. Other buttons post dialogs through
 * DialogManager, some built from numbers typed into the et1 to et3 fields. The grid, filled with
 * language codes in initView, passes the tapped code to IPackageService.setEngineLanguage. et4
 * passes typed text to the same method.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.comm.ItemClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountBlockedDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.model.BindEmailModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

public class CheckLanguageFrag extends BaseFragment<BindEmailModel, String> {

    public RecyclerView recycleView;
    public TextView show_home_page;
    public TextView show_home_page_1;
    public ArrayList<String> data;
    public TextView show_home_page_2;
    public TextView show_home_page_3;
    public TextView show_home_page_31;
    public TextView show_home_page_4;
    public TextView show_home_page_5;
    public TextView show_home_page_6;
    public TextView show_home_page_7;
    public TextView show_home_page_8;
    public TextView show_home_page_9;
    /**
     * Picks the next dialog for show_home_page_2 and cycles through 0 to 12: values up to 5 build
     * AddictionTipsDialog2 with i, and 6 to 12 call showContextDialog with i-6, so 6 to 12 map to
     * 0 to 6.
     */
    public int i = 1;//对话框转换

    @Override
    public void accessSuccess(ResponseBean<String> resp) {

    }

    @Override
    public String getPageId() {
        return "page_022";
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_check_language;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    /**
     * No model is created for this screen, and none of the shown handlers use one.
     */
    @Override
    public BindEmailModel getModelP() {
        return null;
    }

    @Override
    public void initData() {
        show_home_page.setOnClickListener((View v) -> {
            // requireNonNull throws if no protocol service is found. The callback ignores the
            // result, and setChineseMainland runs right away without waiting for it.
            Objects.requireNonNull(ServiceFinderProxy.findService(IProtocolService.class)).showHomePage().await(new ProtocolShowCallback(this));
            setChineseMainland(true);
        });
        // Sets the mainland flag to false and finishes the activity.
        show_home_page_1.setOnClickListener(v -> setChineseMainland(false));
        show_home_page_31.setOnClickListener(v -> {
            // The dialog is posted and the activity finished in the same click.
            DialogManager.getInstance().postShowDialog(new CheckAccountDialog());
            getActivity().finish();
        });
        show_home_page_2.setOnClickListener((View v) -> {
            // Once i passes 12 it wraps to 0. Trace: clicks with i = 12 show context dialog 6,
            // then i becomes 13; the next click resets it to 0 and shows AddictionTipsDialog2 with
            // 0.
            if (i > 12) {
                i = 0;
            }
            if (i > 5){
                DialogUtil.showContextDialog(context,i-6);
            }else {
                DialogManager.getInstance().postShowDialog(new AddictionTipsDialog2(context, i));
            }

            i++;
            // After 5 seconds the top dialog is dismissed, whichever dialog is on top at that
            // moment. This is the only button here that leaves the activity open.
            show_home_page_1.postDelayed(() -> DialogManager.getInstance().dismissTop(), 5000);
        });
        show_home_page_3.setOnClickListener(v -> toggleOrientation());
        show_home_page_4.setOnClickListener(v -> {
            try {
                DianchuSdkManager plusInstance =DianchuSdkManager.getInstance();
                Class<? extends DianchuSdkManager> plusInstanceClass =plusInstance.getClass();
                // Inverts the private instance field isWsyApp on the singleton. The cast unboxes
                // the boolean read by reflection.
                Field declaredField = plusInstanceClass.getDeclaredField("isWsyApp");
                declaredField.setAccessible(true);
                boolean o = (boolean) declaredField.get(plusInstance);
                declaredField.set(plusInstance, !o);

                // Inverts the static sIsWSYApp in DialogUtil; get and set take null because the
                // field is static. The two flags are flipped independently, so they keep whatever
                // relation they had before.
                Field declaredFields = DialogUtil.class.getDeclaredField("sIsWSYApp");
                declaredFields.setAccessible(true);
                boolean ss = (boolean) declaredFields.get(null);
                declaredFields.set(null, !ss);

            } catch (Exception e) {
                // A missing field or access failure is only printed; the activity is finished
                // either way.
                e.printStackTrace();
            }
            getActivity().finish();
        });
        show_home_page_5.setOnClickListener(v -> {
            try {
                DianchuSdkManager plusInstance = DianchuSdkManager.getInstance();
                Class<? extends DianchuSdkManager> plusInstanceClass = plusInstance.getClass();
                // Inverts the private isNeedLongeLogin flag on the singleton.
                Field declaredField = plusInstanceClass.getDeclaredField("isNeedLongeLogin");
                declaredField.setAccessible(true);
                boolean o= (boolean) declaredField.get(plusInstance);
                declaredField.set(plusInstance,!o);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().finish();
        });
        show_home_page_6.setOnClickListener(v -> {
            // Each number falls back to 0 when its field is empty or not an integer. Note the
            // argument order: for et1=3, et2=7 and et3 empty the dialog gets (0, 3, 7).
            int b=0;int c=0;int d=0;
            try {
                b=Integer.parseInt(et1.getText().toString());
            } catch (Exception e) {

            }
            try {
                c=Integer.parseInt(et2.getText().toString());
            } catch (Exception e) {

            }
            try {
                d=Integer.parseInt(et3.getText().toString());
            } catch (Exception e) {

            }
            DialogManager.getInstance().postShowDialog(new AccountBlockedDialog(d, b, c));
            getActivity().finish();
        });
        show_home_page_7.setOnClickListener(v -> {
            DialogManager.getInstance().postShowDialog(new WithdrawalCancelDialog(true));
            getActivity().finish();
        });
        show_home_page_8.setOnClickListener(v -> {
            try {
                // Empty text returns without finishing; any exception is swallowed and the
                // activity stays open.
                if (TextUtils.isEmpty(et4.getText().toString()))
                    return;
                ServiceFinderProxy.findService(IPackageService.class).setEngineLanguage(et4.getText().toString());
                getActivity().finish();
            } catch (Exception e) {

            }
        });
        // This handler does nothing.
        show_home_page_9.setOnClickListener(v -> {
        });
    }

    public EditText et1;
    public EditText et2;
    public EditText et3;
    public EditText et4;

    @Override
    public void bindViews() {
        recycleView = findViewById(R.id.recycleView);
        show_home_page = findViewById(R.id.show_home_page);
        show_home_page_31 = findViewById(R.id.show_home_page_31);
        show_home_page_1 = findViewById(R.id.show_home_page_1);
        show_home_page_2 = findViewById(R.id.show_home_page_2);
        show_home_page_3 = findViewById(R.id.show_home_page_3);
        show_home_page_4 = findViewById(R.id.show_home_page_4);
        show_home_page_5 = findViewById(R.id.show_home_page_5);
        show_home_page_6 = findViewById(R.id.show_home_page_6);
        show_home_page_7 = findViewById(R.id.show_home_page_7);
        show_home_page_8 = findViewById(R.id.show_home_page_8);
        show_home_page_9 = findViewById(R.id.show_home_page_9);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);

        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its fullscreen extract
        // editor, which it otherwise may do in landscape; setImeOptions replaces any options set
        // in the layout.
        et1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        et2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        et3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        et4.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    /**
     * A static nested class, so it reaches the fragment only through owner. All three callbacks
     * are empty, so the outcome of showHomePage has no effect here.
     */
    public static class ProtocolShowCallback implements IAwait<IProtocolService.ProtocolShowResult> {
        private final CheckLanguageFrag owner;

        ProtocolShowCallback(final CheckLanguageFrag frag) {
            owner = frag;
        }

        @Override
        public void onSubscribe(IDisposable d) {
        }

        @Override
        public void onSuccess(IProtocolService.ProtocolShowResult result) {
        }

        @Override
        public void onError(Throwable e) {
        }
    }
    @Override
    public void initView() {
        // Codes are shown and passed to setEngineLanguage exactly as written, so case variants
        // such as zh-cn and ZH-CN reach the service unchanged.
        data = new ArrayList<>();
        data.add("zh");
        data.add("ar");
        data.add("de");
        data.add("en");
        data.add("es");
        data.add("fa");
        data.add("fr");
        data.add("ids");
        data.add("in");
        data.add("id");
        data.add("it");
        data.add("ja");
        data.add("ko");
        data.add("ms");
        data.add("pl");
        data.add("pt");
        data.add("ro");
        data.add("ru");
        data.add("th");
        data.add("tr");
        data.add("tw");
        data.add("vi");
        data.add("zh-tw");
        data.add("zh-hk");
        data.add("zh-cn");
        data.add("ZH-CN");
        data.add("vi");
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(getContext(), data, R.layout.item_check_language) {
            @Override
            public void convert(BaseViewHolder holder, String string) {
                holder.setText2(R.id.item_check_language_tv, string);
            }
        };
        // The column count follows the orientation stored in the SDK, not the current
        // Configuration: 9 columns for landscape, 5 otherwise.
        int screenOrientation = DianchuSdkManager.getInstance().getScreenOrientation();
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            recycleView.setLayoutManager(new GridLayoutManager(getContext(), 9));
        }else {
            recycleView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        }
        recycleView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, String bean, int position) {
                try {
                    // The tapped code is applied and the activity finished; if anything throws,
                    // the exception is swallowed and the activity stays open.
                    ServiceFinderProxy.findService(IPackageService.class).setEngineLanguage(bean);
                    getActivity().finish();
                } catch (Exception e) {

                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, String bean, int position) {
                // Long presses are reported as not handled.
                return false;
            }
        });
    }

    /**
     * Flips the SDK's private orientation field: landscape becomes portrait, and any other value,
     * portrait or not, becomes landscape. The activity is finished even if reflection fails.
     */
    public final void toggleOrientation() {
        DianchuSdkManager plusInstance = DianchuSdkManager.getInstance();
        Class<? extends DianchuSdkManager> plusInstanceClass = plusInstance.getClass();
        try {
            Field declaredField = plusInstanceClass.getDeclaredField("orientation");
            declaredField.setAccessible(true);
            int o = (int) declaredField.get(plusInstance);
            if (o==Configuration.ORIENTATION_LANDSCAPE){
                declaredField.set(plusInstance, Configuration.ORIENTATION_PORTRAIT);
            }else {
                declaredField.set(plusInstance, Configuration.ORIENTATION_LANDSCAPE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().finish();
    }

    /**
     * Sets isChineseMainland to the given value rather than toggling it, then finishes the
     * activity.
     */
    public final void setChineseMainland(boolean chineseMainland) {
        DianchuSdkManager plusInstance = DianchuSdkManager.getInstance();
        Class<? extends DianchuSdkManager> plusInstanceClass = plusInstance.getClass();
        try {
            Field declaredField = plusInstanceClass.getDeclaredField("isChineseMainland");
            declaredField.setAccessible(true);
            declaredField.set(plusInstance, chineseMainland);

        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().finish();
    }
}
