/*
 * Reads this app's per-organisation system parameters, here only the flag that marks an
 * organisation as an overseas tax organisation.
 */
package kd.bamp.bastax.common.util.param;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 税务基础系统参数
 */
public class SystemParamUtil {

    public static final String APP_ID = "bastax";

    public static final String OVERSEAS_TAX_ORG = "isoverseastaxorg";

    /**
     * Reads the org's "overseas tax organisation" parameter; an unset parameter means false.
     */
    public static boolean isOverseasTaxOrg(Long orgId) {
        // A null or non-Boolean value gives false here instead of failing an unboxing.
        return Boolean.TRUE.equals(SystemParamServiceHelper.getAppParameter(APP_ID, orgId, OVERSEAS_TAX_ORG));
    }
}
