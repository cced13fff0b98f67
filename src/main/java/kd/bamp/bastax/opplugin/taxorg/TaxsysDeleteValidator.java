/*
 * Finds tax organization entries that an operation removes or changes. Each entry is keyed by org
 * id, taxation system id and taxpayer number, and the operation's keys are compared with the
 * stored rows. Stored keys missing from the operation are sent to the remote
 * checkOrgInfoCanBeDelete service. Each item it returns adds a fatal error to the matching org,
 * naming the org, the taxation system and the number. Changing a row's taxation system or number
 * counts as removing its old key.
 */
package kd.bamp.bastax.opplugin.taxorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 删除、修改分配验证。
 */
public class TaxsysDeleteValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(TaxsysDeleteValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] entitys = getDataEntities();

        // Key to entry row for all entries in the operation; a later entry with the same key
        // replaces an earlier one.
        Map<String, DynamicObject> opOrgTaxsysEntryIndex = new HashMap<>(8);
        for (ExtendedDataEntity item : entitys) {
            DynamicObject d = item.getDataEntity();
            Long orgId = d.getLong("id");

            for (DynamicObject entryDyn : d.getDynamicObjectCollection("entryentity")) {
                // Example key from getDim: org 100, system 7, number A1 gives "100_7_A1"; null
                // parts become the text "null".
                Long taxsysId = entryDyn.getLong("entry_taxationsys.id");
                String nsrsbh = entryDyn.getString("entry_unifiedsocialcode");
                String index = getDim(orgId, taxsysId, nsrsbh);
                opOrgTaxsysEntryIndex.put(index, entryDyn);
            }
        }

        Map<String, DynamicObject> dbOrgTaxsysEntryIndex = new HashMap<>(8);
        List<Long> ids = Arrays.stream(entitys).map(v -> (Long) v.getBillPkId()).collect(Collectors.toList());
        // The flat query returns one row per stored entry, repeating the header id, with the
        // taxation system given as its id.
        DynamicObjectCollection dbTaxorgs = QueryServiceHelper.query("bastax_taxorg", "id,unifiedsocialcode,entryentity.entry_taxationsys,entryentity.entry_unifiedsocialcode", new QFilter[]{new QFilter("id", "in", ids)});
        for (DynamicObject entryDyn : dbTaxorgs) {
            Long orgId = entryDyn.getLong("id");
            Long taxsysId = entryDyn.getLong("entryentity.entry_taxationsys");
            String nsrsbh = entryDyn.getString("entryentity.entry_unifiedsocialcode");
            String index = getDim(orgId, taxsysId, nsrsbh);
            // Stored rows with an empty number are never indexed, so they can never be reported as
            // removed.
            if (StringUtils.isNotEmpty(nsrsbh)) {
                dbOrgTaxsysEntryIndex.put(index, entryDyn);
            }
        }

        Set<String> modifyOrDeleteIndexs = new HashSet<>(8);
        modifyOrDeleteIndexs.addAll(dbOrgTaxsysEntryIndex.keySet());
        // Set difference: stored keys minus operation keys. Example: stored {100_7_A1, 100_8_B2}
        // and operation {100_7_A1, 100_8_C3} leave {100_8_B2}, a row whose number changed.
        modifyOrDeleteIndexs.removeAll(opOrgTaxsysEntryIndex.keySet());

        // Nothing removed or changed, so the remote service is not called.
        if (modifyOrDeleteIndexs.size() == 0) {
            return;
        }


        // Each removed key becomes a map with orgid, taxsysid and nsrsbh, the form sent to the
        // remote check.
        List<Map<String, Object>> deleteOrgIdWithTaxsysId = new ArrayList<>(10);
        for (String modifyOrDeleteIndex : modifyOrDeleteIndexs) {
            DynamicObject dbEntryDyn = dbOrgTaxsysEntryIndex.get(modifyOrDeleteIndex);
            Long orgId = dbEntryDyn.getLong("id");
            Long taxsysId = dbEntryDyn.getLong("entryentity.entry_taxationsys");
            String nsrsbh = dbEntryDyn.getString("entryentity.entry_unifiedsocialcode");
            Map<String, Object> map = new HashMap<>(8);
            map.put("orgid", orgId);
            map.put("taxsysid", taxsysId);
            map.put("nsrsbh", nsrsbh);
            deleteOrgIdWithTaxsysId.add(map);
        }

        // The service returns the subset that may not be removed, in the same map form; a null or
        // empty result lets every removal pass.
        List<Map<String, Object>> cantBeDeleteOrgIdWithTaxsysId = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "LicenseCheckService", "checkOrgInfoCanBeDelete", new Object[]{deleteOrgIdWithTaxsysId});

        if (cantBeDeleteOrgIdWithTaxsysId == null || cantBeDeleteOrgIdWithTaxsysId.size() == 0) {
            return;
        }

        // All taxation systems are loaded without a filter, only to show names in messages; on
        // duplicate ids the first name is kept.
        DynamicObjectCollection taxsysQueryData = QueryServiceHelper.query("bd_taxationsys", "id,name", new QFilter[]{});
        Map<Long, String> taxsysIdWithName = taxsysQueryData.stream().collect(Collectors.toMap(v -> v.getLong("id"), v -> v.getString("name"), (v1, v2) -> v1));
        // Org names come from each entity's org.name, keyed by entity id, keeping the first on
        // duplicates.
        Map<Long, String> orgIdWithName = Arrays.stream(this.getDataEntities()).collect(Collectors.toMap(v -> v.getDataEntity().getLong("id"), v -> v.getDataEntity().getString("org.name"), (v1, v2) -> v1));

        for (ExtendedDataEntity entity : this.getDataEntities()) {
            DynamicObject dyn = entity.getDataEntity();
            Long orgId = dyn.getLong("id");

            for (Map<String, Object> cantbeDelete : cantBeDeleteOrgIdWithTaxsysId) {
                // Every returned item for this org adds its own message, so two blocked rows give
                // two errors. The message is filled with org name, taxation system name and
                // number, in that order.
                if (cantbeDelete.get("orgid").equals(orgId)) {
                    Long taxsysId = (Long) cantbeDelete.get("taxsysid");
                    String nsrsbh = (String) cantbeDelete.get("nsrsbh");
                    String temp = ResManager.loadKDString("%1$s-%2$s（%3$s）已在税务许可管理中已授权或授权中，请先注销许可申请。", "TaxsysDeleteValidator_0", "bamp-bastax-opplugin");
                    addFatalErrorMessage(entity, String.format(temp, orgIdWithName.get(orgId), taxsysIdWithName.get(taxsysId), nsrsbh));
                }
            }
        }

    }

    /**
     * Builds the comparison key by joining the three parts with underscores.
     */
    private String getDim(Long orgId, Long taxsysId, String nsrsbh) {
        return orgId + "_" + taxsysId + "_" + nsrsbh;
    }
}
