/*
 * Validates bill interface records on save. For each record it first writes the number of each
 * referenced base data object into a companion string field: header fields follow maps, and entry
 * rows use fixed pairs. It then requires at least one element entry row when the service name is
 * billTaxService, or at least one base entry row otherwise. Finally, for enabled records, it
 * rejects a duplicate combination of bill, tax detail, service name and method, as the enable
 * operation does. The copied numbers are written into the entity under validation, whether or not
 * it passes.
 */
package kd.bamp.bastax.opplugin.billinterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class BillInterfaceSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Maps each reference field to the string field that receives its number; iteration follows
     * insertion order.
     */
    public static final LinkedHashMap<String, String> maps = new LinkedHashMap<>(8);

    static {
        // 表头
        maps.put("taxdetails", "taxbillentrykeykey");

        // The remaining entries follow the same pattern of reference field to number field.
        maps.put("org_bd", "orgkey");
        maps.put("countrykey_bd", "countrykey");
        maps.put("datekey_bd", "datekey");
        maps.put("entitykey_bd", "entitykey_value");
        maps.put("idkey_bd", "idkey_value");
        maps.put("entityrowkey_bd", "entityrowkey_value");
        maps.put("entityidkey_bd", "entityidkey_value");

        // 基础数据
        maps.put("internationaltaxkeykey_bd", "internationaltaxkeykey");
        maps.put("taxcodekeykey_bd", "taxcodekeykey");
        maps.put("shse_bd", "shse_value");
        maps.put("shsl_bd", "shsl_value");
        maps.put("shslz_bd", "shslz_value");
        maps.put("shkdksj_bd", "shkdksj_value");
        maps.put("shbkdksj_bd", "shbkdksj_value");
        maps.put("shxg_bd", "shxg_value");
        maps.put("shsmyxj_bd", "shsmyxj_value");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                Set<List<Object>> combinations = new HashSet<>(8);
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    // Header numbers are copied before the row checks, so they are set even on a
                    // record that fails them.
                    for (Map.Entry<String, String> entry : BillInterfaceSaveOp.maps.entrySet()) {
                        setValue(dyo, entry.getKey(), entry.getValue());
                    }
                    DynamicObjectCollection elementEntryentity = dyo.getDynamicObjectCollection("element_entryentity");
                    DynamicObjectCollection baseEntryentity = dyo.getDynamicObjectCollection("base_entryentity");
                    String serviceName = (String) dyo.get("servicename");
                    boolean isBillTaxService = "billTaxService".equals(serviceName);
                    // The service name picks which entry must be non-empty. billTaxService with no
                    // element rows gives error _0. Any other name, including a null name, with no
                    // base rows gives error _1. A record reaches the row copying and duplicate
                    // check only if it gets neither error.
                    if (isBillTaxService && CollectionUtils.isEmpty(elementEntryentity)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("计税要素至少需要有一行数据，请录入完整。", "BillInterfaceSaveOp_0", "bamp-bastax-opplugin"));
                    } else if (!isBillTaxService && CollectionUtils.isEmpty(baseEntryentity)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("计税税基至少需要有一行数据，请录入完整。", "BillInterfaceSaveOp_1", "bamp-bastax-opplugin"));
                    } else {
                        // Each row's element_filed reference number goes to element_filed_value;
                        // rows with no reference keep their old value.
                        for (DynamicObject dynamicObject : elementEntryentity) {
                            setValue(dynamicObject, "element_filed", "element_filed_value");
                        }

                        for (DynamicObject dynamicObject : baseEntryentity) {
                            setValue(dynamicObject, "base_filed", "base_filed_value");
                        }

                        // The duplicate check runs only for enabled rows, so disabled rows may
                        // share a combination; earlier enabled rows of this batch count too. Here
                        // bill and taxdetails are loaded objects, so their ".id" values are compared.
                        if (dyo.getBoolean("enable") && dyo.get("bill") != null && dyo.get("taxdetails") != null) {
                            // On the save entity, bill and taxdetails are objects, so their ids
                            // are used for both the query and the batch key; otherwise this
                            // matches the enable check.
                            QFilter qFilter = new QFilter("bill", "=", dyo.get("bill.id")).and("servicename", "=", dyo.getString("servicename")).and("method", "=", dyo.getString("method")).and("taxdetails", "=", dyo.get("taxdetails.id")).and("enable", "=", true).and("id", "!=", dyo.get("id"));
                            boolean exists = QueryServiceHelper.exists("bastax_bill_interface", qFilter.toArray());
                            if (!combinations.add(Arrays.asList(dyo.get("bill.id"), dyo.getString("servicename"), dyo.getString("method"), dyo.get("taxdetails.id"))) || exists) {
                                addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税单据”、 “计税明细行”、“服务类名”、“服务方法” 的组合值重复，请至少修改一项。", "BillInterfaceSaveOp_2", "bamp-bastax-opplugin"));
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Copies the number of the reference object at bdKey into numberKey. When the reference is
     * null, numberKey is left as it was and not cleared. Example: a taxcodekeykey_bd reference
     * whose number is X sets taxcodekeykey to X.
     */
    public void setValue(DynamicObject dyo, String bdKey, String numberKey) {
        DynamicObject o = (DynamicObject) dyo.get(bdKey);
        if (o == null) {
            return;
        }
        String number = o.getString("number");
        dyo.set(numberKey, number);
    }
}
