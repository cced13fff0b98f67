/*
 * Runs the bill-tax interface save and enable operations through the host runner with no built-in
 * validators and checks their messages; rows saved by one run are what later runs compare against.
 */
package kd.bamp.bastax.opplugin.billinterface;

import static host.OperationRunner.BILL_INTERFACE;
import static host.OperationRunner.billInterface;
import static host.OperationRunner.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

class BillInterfaceOpTest {

    private static final String DUPLICATE = "“计税单据”、 “计税明细行”、“服务类名”、“服务方法” 的组合值重复，请至少修改一项。";

    @BeforeEach
    void clearStore() {
        // The store is a static map, so rows saved by an earlier test would otherwise count as
        // duplicates here.
        QueryServiceHelper.store.clear();
    }

    private static List<String> save(DynamicObject... rows) {
        return run(BILL_INTERFACE, new BillInterfaceSaveOp(), new ArrayList<>(), rows);
    }

    private static List<String> enable(DynamicObject... rows) {
        return run(BILL_INTERFACE, new BillInterfaceEnableOp(), new ArrayList<>(), rows);
    }

    @Test
    void saveCopiesNumbersAndRefusesDuplicateEnabledCombination() {
        DynamicObject saved = billInterface(11L, 1L, "billTaxService", true);
        assertEquals(List.of(), save(saved));
        // These are read from the object passed in, so the save writes the tax detail, org and
        // element field numbers onto it.
        assertEquals(List.of("SAL-ENTRY", "ORG-01", "price"), List.of(saved.get("taxbillentrykeykey"), saved.get("orgkey"),
                saved.getDynamicObjectCollection("element_entryentity").get(0).get("element_filed_value")));
        assertEquals(List.of(DUPLICATE), save(billInterface(12L, 1L, "billTaxService", true)));
    }

    @Test
    void enableRefusesDuplicateOfEnabledRowWhileDisabledDuplicateSaves() {
        save(billInterface(11L, 1L, "billTaxService", true));
        DynamicObject disabled = billInterface(12L, 1L, "billTaxService", false);
        assertEquals(List.of(), save(disabled));
        disabled.set("enable", true);
        // The disabled duplicate saved without a message; only enabling it, while row 11 is
        // enabled, brings the check.
        assertEquals(List.of(DUPLICATE), enable(disabled));
    }

    @Test
    void serviceNameDecidesTheRequiredRows() {
        DynamicObject element = billInterface(11L, 1L, "billTaxService", true);
        element.getDynamicObjectCollection("element_entryentity").clear();
        DynamicObject base = billInterface(12L, 2L, "baseTaxService", true);
        base.getDynamicObjectCollection("base_entryentity").clear();
        // Row 11's service needs an element row and row 12's a base row; both checks run in one
        // save and give one message each.
        assertEquals(List.of("计税要素至少需要有一行数据，请录入完整。", "计税税基至少需要有一行数据，请录入完整。"), save(element, base));
    }

    @Test
    void enableSkipsDuplicateCheckWithoutBill() {
        DynamicObject first = billInterface(11L, null, "billTaxService", true);
        save(first, billInterface(12L, null, "billTaxService", true));
        // With no bill the enable run gives no message, though row 12, saved with it, matches it
        // in every other value.
        assertEquals(List.of(), enable(first));
    }
}
