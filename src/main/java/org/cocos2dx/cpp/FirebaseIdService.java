/*
 * Whenever Firebase issues a new instance ID token, hands it to AppsFlyerFunc.trackUninstall, and
 * ignores any exception so the refresh callback never throws.
 */
package org.cocos2dx.cpp;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            // Get updated InstanceID token.
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            if (instanceId != null) {
                final String refreshedToken = instanceId.getToken();
                AppsFlyerFunc.trackUninstall(refreshedToken);
            }
        } catch (Exception e) {
        }
    }
}
