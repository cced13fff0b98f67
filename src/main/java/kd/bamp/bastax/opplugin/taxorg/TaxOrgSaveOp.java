/*
 * Save operation plug-in for tax organizations. It asks for extra entry fields to be loaded and
 * replaces one built-in composite-key validator with custom validators. The removed validator
 * depends on whether the root org is an overseas tax org. After the transaction ends, it clears
 * the entry cache of the saved orgs.
 */
package kd.bamp.bastax.opplugin.taxorg;

import java.util.List;
import java.util.Map;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.service.operation.validate.CompositePKValidator;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 计税组织保存操作插件
 */
public class TaxOrgSaveOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds entry fields, including the taxation system and its name, to the fields loaded on
        // the entities seen by validators and later events.
        super.onPreparePropertys(e);
        e.getFieldKeys().add("entry_taxpayerdetail");
        e.getFieldKeys().add("entryentity.entry_taxationsys");
        e.getFieldKeys().add("entry_taxationsys.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        //按是否境外计税组织，移除对应字段上的组合主键校验器
        boolean isOverseasTaxOrg = SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId());
        //删除内置默认校验器
        e.getValidators().removeIf(validator -> {
            // A CompositePKValidator is removed when any of its listed fields has the matching id,
            // compared ignoring case. Overseas setups drop the one on header unifiedsocialcode;
            // other setups drop the one on entry_unifiedsocialcode. Validation is cast to Map.
            if (validator instanceof CompositePKValidator) {
                Object validation = validator.getValidation();
                Object fields = ((Map) validation).get("fields");
                if (fields instanceof List) {
                    List<Map> list = (List<Map>) fields;
                    if (ObjectUtils.isNotEmpty(list)) {
                        for (Map map : list) {
                            if (isOverseasTaxOrg && StringUtil.equalsIgnoreCase((String) map.get("id"), "unifiedsocialcode")) {
                                return true;
                            }
                            if (!isOverseasTaxOrg && StringUtil.equalsIgnoreCase((String) map.get("id"), "entry_unifiedsocialcode")) {
                                return true;
                            }
                        }
                    }
                }
            }
            // Other validator types, and composite-key validators with no field list or no
            // matching field, are kept.
            return false;
        });

        //增加自定义校验器
        e.getValidators().add(new TaxOrgSaveValidator());
        //提前校验是否允许删除分配数据
        e.getValidators().add(new TaxsysDeleteValidator());
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        //删除计税组织下分录缓存
        TaxcOrgService.removeTaxOrgEntryCache(e.getDataEntities());

    }
}
