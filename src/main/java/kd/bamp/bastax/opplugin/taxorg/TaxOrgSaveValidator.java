/*
 * Refuses a tax organisation save when its entry rows name one taxation system more than once,
 * comparing the systems by id within each organisation.
 */
package kd.bamp.bastax.opplugin.taxorg;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 计税组织保存校验：分录中的税制不能重复。
 */
public class TaxOrgSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // A new set for each organisation, so two organisations may use the same system.
            Set<Object> taxsysIds = new HashSet<>(8);
            for (DynamicObject entryDyn : dataEntity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                Object taxsysId = entryDyn.get("entry_taxationsys.id");
                // Rows with no taxation system are not compared.
                if (taxsysId != null && !taxsysIds.add(taxsysId)) {
                    // add gives false from the second row of a system on, so three rows of one
                    // system give two messages, each with its name.
                    String temp = ResManager.loadKDString("税制“%s”重复，请修改。", "TaxOrgSaveValidator_0", "bamp-bastax-opplugin");
                    addErrorMessage(dataEntity, String.format(temp, entryDyn.getString("entry_taxationsys.name")));
                }
            }
        }
    }
}
