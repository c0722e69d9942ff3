package com.dc.angry.inner.service.helper;

import android.text.TextUtils;

import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

/**
 * Takes over the old SDK's session: its token becomes the gateway token of the user service, which
 * the gateway sends as Gw-Token and replaces with the one each respond brings.
 */
@ServiceProvider(IMigrateDataHelper.class)
public class MigrateDataHelper implements IMigrateDataHelper {

    IUserService mUserService;

    @Override
    public ITask<AngryVoid> migrateCache(String token, boolean overwrite) {
        return Tasker.just(() -> {
            // An empty token means the old SDK left no session, so there is nothing to take over.
            if (!TextUtils.isEmpty(token) && (overwrite || TextUtils.isEmpty(mUserService.getGWToken()))) {
                mUserService.updateGWToken(token);
                Agl.d("migrate >> old sdk token taken over");
            }
            return AngryVoid.instance;
        }).toTask();
    }
}
