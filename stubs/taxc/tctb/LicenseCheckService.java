// Replacement of the tax permit app's service: answers from the permit records in the query store.
package taxc.tctb;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class LicenseCheckService {

    /** Gives those of the org, taxation system and taxpayer code combinations that hold a permit. */
    public List<Map<String, Object>> checkOrgInfoCanBeDelete(List<Map<String, Object>> orgInfos) {
        return orgInfos.stream().filter(info -> QueryServiceHelper.exists("tctb_taxlicense", new QFilter("orgid", "=", info.get("orgid"))
                .and("taxsysid", "=", info.get("taxsysid")).and("nsrsbh", "=", info.get("nsrsbh")).toArray())).collect(Collectors.toList());
    }
}
