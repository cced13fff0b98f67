/*
 * Adds a validator to the enable operation that rejects a bill interface record when its
 * combination of bill, tax detail row, service name and method is already held by another enabled
 * record or by an earlier record in the same batch. Each record is reloaded from the database by
 * id before the check, so stored values are compared rather than the in-memory entity. Records
 * with no bill or no tax detail are skipped.
 */
package kd.bamp.bastax.opplugin.billinterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillInterfaceEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Combinations seen so far in this batch; a repeat makes add return false.
                Set<List<Object>> combinations = new HashSet<>(8);
                for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    // dyo is replaced by the stored row for the same id, so the fields read below
                    // are those in the database.
                    dyo = QueryServiceHelper.queryOne("bastax_bill_interface", "id,bill,servicename,method,taxdetails", new QFilter("id", "=", dyo.getLong("id")).toArray());
                    if (dyo.get("bill") != null && dyo.get("taxdetails") != null) {
                        // Other enabled rows and earlier rows of the batch are conflicts. The "id !="
                        // term keeps the row from matching itself. This flat query returns bill and
                        // taxdetails as plain ids.
                        QFilter qFilter = new QFilter("bill", "=", dyo.get("bill")).and("servicename", "=", dyo.getString("servicename")).and("method", "=", dyo.getString("method")).and("taxdetails", "=", dyo.get("taxdetails")).and("enable", "=", true).and("id", "!=", dyo.get("id"));
                        boolean exists = QueryServiceHelper.exists("bastax_bill_interface", qFilter.toArray());
                        // add runs before exists is tested, so the combination is recorded even
                        // when a stored conflict exists. Example: two batch records with bill 10,
                        // tax detail 20 and the same service and method pass the first add and
                        // fail the second, so only the second gets the error.
                        if (!combinations.add(Arrays.asList(dyo.get("bill"), dyo.getString("servicename"), dyo.getString("method"), dyo.get("taxdetails"))) || exists) {
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("“计税单据”、 “计税明细行”、“服务类名”、“服务方法” 的组合值重复，请至少修改一项。", "BillInterfaceEnableOp_1", "bamp-bastax-opplugin"));
                        }
                    }
                }
            }
        });
    }
}
