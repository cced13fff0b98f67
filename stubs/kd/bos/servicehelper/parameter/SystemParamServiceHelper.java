// Platform stand-in: the system-parameter service, holding the app parameters that the host sets.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {

    private static final Map<String, Object> parameters = new HashMap<>();

    public static Object getAppParameter(String appId, Long orgId, String name) {
        return parameters.get(appId + "/" + orgId + "/" + name);
    }

    public static void setAppParameter(String appId, Long orgId, String name, Object value) {
        parameters.put(appId + "/" + orgId + "/" + name, value);
    }
}
