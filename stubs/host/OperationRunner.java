// Host stand-in: runs an operation plug-in on data as the platform does, and saves into the query
// store. Its main is the README's example: it runs each job on sample data and prints the messages.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bamp.bastax.opplugin.billinterface.BillInterfaceEnableOp;
import kd.bamp.bastax.opplugin.billinterface.BillInterfaceSaveOp;
import kd.bamp.bastax.opplugin.taxorg.TaxOrgSaveOp;
import kd.bos.cache.SharedCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.operation.validate.CompositePKValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class OperationRunner {

    public static final String BILL_INTERFACE = "bastax_bill_interface";

    public static final String TAX_ORG = "bastax_taxorg";

    /**
     * Runs the plug-in's events and every validator (the entity's built-in ones first); saves the
     * data when no message came back, then ends the transaction. Gives the messages.
     */
    public static List<String> run(String entity, AbstractOperationServicePlugIn plugIn, List<AbstractValidator> validators, DynamicObject... data) {
        // Only these three plug-in events are raised, each with new arguments, and the field keys
        // the plug-in asks for are dropped; the platform also raises events such as
        // beginOperationTransaction and afterExecuteOperationTransaction.
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        plugIn.onAddValidators(new AddValidatorsEventArgs(validators));
        ExtendedDataEntity[] dataEntities = Stream.of(data).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> messages = new ArrayList<>();
        for (AbstractValidator validator : validators) {
            messages.addAll(validator.validate(dataEntities));
        }
        if (messages.isEmpty()) {
            Stream.of(data).forEach(row -> QueryServiceHelper.save(entity, row));
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(data));
        }
        return messages;
    }

    /** A data object from key, value pairs. */
    public static DynamicObject of(Object... keyValues) {
        DynamicObject dyo = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            dyo.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dyo;
    }

    /** The tax org entity's built-in composite-key validators. */
    public static List<AbstractValidator> taxOrgValidators() {
        return new ArrayList<>(List.of(new CompositePKValidator("unifiedsocialcode"), new CompositePKValidator("entry_taxationsys", "entry_unifiedsocialcode")));
    }

    public static DynamicObject taxOrg(long id, String name, DynamicObject... entries) {
        DynamicObject taxOrg = of("id", id, "org", of("id", id, "name", name));
        taxOrg.getDynamicObjectCollection("entryentity").addAll(List.of(entries));
        return taxOrg;
    }

    public static void main(String[] args) {
        DynamicObject a = billInterface(11L, 1L, "billTaxService", true);
        DynamicObject b = billInterface(12L, 1L, "baseTaxService", true);
        print("J1 save bill-tax interfaces 11, 12", run(BILL_INTERFACE, new BillInterfaceSaveOp(), new ArrayList<>(), a, b));
        System.out.println("  11: taxbillentrykeykey=" + a.get("taxbillentrykeykey") + ", element_filed_value="
                + a.getDynamicObjectCollection("element_entryentity").get(0).get("element_filed_value"));
        DynamicObject c = billInterface(13L, 1L, "billTaxService", true);
        DynamicObject d = billInterface(14L, 1L, "baseTaxService", false);
        d.getDynamicObjectCollection("base_entryentity").clear();
        print("J1 save 13 (same as 11), 14 (no base row)", run(BILL_INTERFACE, new BillInterfaceSaveOp(), new ArrayList<>(), c, d));

        c.set("enable", false);
        DynamicObject e = billInterface(15L, null, "billTaxService", false);
        print("J2 save 13, 15 disabled", run(BILL_INTERFACE, new BillInterfaceSaveOp(), new ArrayList<>(), c, e));
        c.set("enable", true);
        e.set("enable", true);
        print("J2 enable 13 (same as 11), 15", run(BILL_INTERFACE, new BillInterfaceEnableOp(), new ArrayList<>(), c, e));
        print("J2 enable 15, 12", run(BILL_INTERFACE, new BillInterfaceEnableOp(), new ArrayList<>(), e, b));

        DynamicObject cn = of("id", 1L, "name", "中国税制");
        DynamicObject us = of("id", 2L, "name", "美国税制");
        QueryServiceHelper.save("bd_taxationsys", cn);
        QueryServiceHelper.save("bd_taxationsys", us);
        DynamicObject east = taxOrg(21L, "华东公司", of("entry_taxationsys", cn, "entry_unifiedsocialcode", "91310000MA1"),
                of("entry_taxationsys", us, "entry_unifiedsocialcode", "US-987"));
        DynamicObject south = taxOrg(22L, "华南公司", of("entry_taxationsys", cn, "entry_unifiedsocialcode", "91440000MA2"));
        for (boolean overseas : new boolean[]{false, true}) {
            SystemParamServiceHelper.setAppParameter(SystemParamUtil.APP_ID, OrgUnitServiceHelper.getRootOrgId(), SystemParamUtil.OVERSEAS_TAX_ORG, overseas);
            SharedCache.put(TaxcOrgService.ENTRY_CACHE_PREFIX + 21, "entries");
            List<AbstractValidator> validators = taxOrgValidators();
            print("J3 save tax orgs 21, 22, overseas=" + overseas, run(TAX_ORG, new TaxOrgSaveOp(), validators, east, south));
            System.out.println("  composite keys left: " + validators.stream().map(AbstractValidator::getValidation).filter(Map.class::isInstance)
                    .map(v -> ((Map<?, ?>) v).get("fields")).collect(Collectors.toList()) + ", cache of 21: " + SharedCache.get(TaxcOrgService.ENTRY_CACHE_PREFIX + 21));
        }

        QueryServiceHelper.save("tctb_taxlicense", of("orgid", 21L, "taxsysid", 1L, "nsrsbh", "91310000MA1"));
        DynamicObject cnEntry = east.getDynamicObjectCollection("entryentity").remove(0);
        print("J4 save 21 without its permitted 中国税制 entry, 22", run(TAX_ORG, new TaxOrgSaveOp(), taxOrgValidators(), east, south));
        east.getDynamicObjectCollection("entryentity").set(0, cnEntry);
        print("J4 save 21 without its 美国税制 entry, 22", run(TAX_ORG, new TaxOrgSaveOp(), taxOrgValidators(), east, south));

        south.getDynamicObjectCollection("entryentity").add(of("entry_taxationsys", cn, "entry_unifiedsocialcode", "91440000MA3"));
        print("J5 save 21, 22 with 中国税制 twice", run(TAX_ORG, new TaxOrgSaveOp(), taxOrgValidators(), east, south));
    }

    /** A bill-tax interface with one element row for "billTaxService", else one base row. */
    public static DynamicObject billInterface(long id, Long billId, String service, boolean enable) {
        DynamicObject dyo = of("id", id, "bill", billId == null ? null : of("id", billId, "number", "SAL-ORDER"), "taxdetails", of("id", 2L, "number", "SAL-ENTRY"),
                "servicename", service, "method", "calculate", "enable", enable, "org_bd", of("id", 5L, "number", "ORG-01"));
        boolean element = "billTaxService".equals(service);
        dyo.getDynamicObjectCollection(element ? "element_entryentity" : "base_entryentity").add(of(element ? "element_filed" : "base_filed", of("id", 3L, "number", "price")));
        return dyo;
    }

    private static void print(String operation, List<String> messages) {
        System.out.println(operation + ": " + (messages.isEmpty() ? "saved" : String.join(" ", messages)));
    }
}
