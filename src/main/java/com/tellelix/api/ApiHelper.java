/*
 * Builds report maps on top of BaseApi's common fields and sends them to fixed endpoints.
 * reportStep sends a loading step number, and handleEvent sends the role from the last game event.
 */
package com.tellelix.api;

import com.tellelix.common.MidCache;
import com.tellelix.entity.MidEventParams;
import com.tellelix.request.ApiEndpoint;

import java.util.Map;

public final class ApiHelper extends BaseApi {
    public static final String EVENT_PARAMS = "mid_event_params";

    public static void reportStep(int step) {
        Map<String, Object> data = newReport();
        data.put("Step", step);
        report(ApiEndpoint.HOT_CLOUD_LOAD_SDK_STEP, data);
    }

    /**
     * Reports the role of the game's last event.
     */
    public static void handleEvent() {
        // Reads the params that MidSdk.Game.event cached. If no event has been sent yet, or the
        // cached value is of another type, the lookup gives null and nothing is reported.
        MidEventParams params = MidCache.getCache(EVENT_PARAMS, MidEventParams.class);
        if (params == null) {
            return;
        }
        Map<String, Object> data = newReport();
        data.put("UserId", params.userId);
        data.put("RoleId", params.roleId);
        data.put("RoleName", params.roleName);
        data.put("RoleLevel", params.roleLevel);
        data.put("VipLevel", params.roleVipLevel);
        data.put("ServerId", params.serverId);
        data.put("ServerName", params.serverName);
        report(ApiEndpoint.SAVE_USER_INFO, data);
    }
}
