/*
 * Runs the tax organisation save through the host runner with the entity's two built-in
 * composite-key validators and checks its messages, validator changes and cache clearing. Each
 * test starts with a store holding taxation systems 1 and 2 and the overseas flag off; permit rows
 * put in tctb_taxlicense decide which removed entries are refused.
 */
package kd.bamp.bastax.opplugin.taxorg;

import static host.OperationRunner.TAX_ORG;
import static host.OperationRunner.of;
import static host.OperationRunner.run;
import static host.OperationRunner.taxOrg;
import static host.OperationRunner.taxOrgValidators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bamp.bastax.business.taxcorg.TaxcOrgService;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bos.cache.SharedCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class TaxOrgSaveOpTest {

    private static final DynamicObject CN = of("id", 1L, "name", "中国税制");

    private static final DynamicObject US = of("id", 2L, "name", "美国税制");

    @BeforeEach
    void setUp() {
        QueryServiceHelper.store.clear();
        QueryServiceHelper.save("bd_taxationsys", CN);
        QueryServiceHelper.save("bd_taxationsys", US);
        setOverseas(false);
    }

    private static void setOverseas(boolean overseas) {
        // The flag is set only for the root org id, yet the save's validators follow it, so that
        // is where the operation reads it.
        SystemParamServiceHelper.setAppParameter(SystemParamUtil.APP_ID, OrgUnitServiceHelper.getRootOrgId(), SystemParamUtil.OVERSEAS_TAX_ORG, overseas);
    }

    private static List<String> save(DynamicObject... taxOrgs) {
        return run(TAX_ORG, new TaxOrgSaveOp(), taxOrgValidators(), taxOrgs);
    }

    private static DynamicObject entry(DynamicObject taxsys, String code) {
        return of("entry_taxationsys", taxsys, "entry_unifiedsocialcode", code);
    }

    @Test
    void saveKeepsTheCompositeKeyOfItsModeAndClearsTheEntryCache() {
        for (boolean overseas : new boolean[]{false, true}) {
            setOverseas(overseas);
            SharedCache.put(TaxcOrgService.ENTRY_CACHE_PREFIX + 21, "entries");
            // The same list is passed to the run, so afterwards it shows what the operation's
            // add-validators event left in it.
            List<AbstractValidator> validators = taxOrgValidators();
            assertEquals(List.of(), run(TAX_ORG, new TaxOrgSaveOp(), validators, taxOrg(21L, "华东公司", entry(CN, "A"))));
            assertEquals(3, validators.size());
            // A built-in composite-key validator's settings are a map whose fields list holds one
            // id map per key field.
            List<?> kept = (List<?>) ((Map<?, ?>) validators.get(0).getValidation()).get("fields");
            assertEquals(Map.of("id", overseas ? "entry_taxationsys" : "unifiedsocialcode"), kept.get(0));
            assertNull(SharedCache.get(TaxcOrgService.ENTRY_CACHE_PREFIX + 21));
        }
    }

    @Test
    void removingPermittedEntryIsRefusedWhileEntryWithoutPermitMayGo() {
        save(taxOrg(21L, "华东公司", entry(CN, "A"), entry(US, "B")));
        // The permit matches org 21, system 1 and code A, exactly the first entry saved above.
        QueryServiceHelper.save("tctb_taxlicense", of("orgid", 21L, "taxsysid", 1L, "nsrsbh", "A"));
        assertEquals(List.of("华东公司-中国税制（A）已在税务许可管理中已授权或授权中，请先注销许可申请。"), save(taxOrg(21L, "华东公司", entry(US, "B"))));
        // The refused save stored nothing, so this save drops the 美国税制 entry, which has no permit.
        assertEquals(List.of(), save(taxOrg(21L, "华东公司", entry(CN, "A"))));
    }

    @Test
    void repeatedTaxationSystemIsRefused() {
        assertEquals(List.of("税制“中国税制”重复，请修改。"), save(taxOrg(21L, "华东公司", entry(CN, "A"), entry(CN, "B"))));
    }

    @Test
    void taxpayerCodeDecidesWhatCountsAsRemoved() {
        save(taxOrg(21L, "华东公司", entry(CN, null), entry(US, "B")));
        QueryServiceHelper.save("tctb_taxlicense", of("orgid", 21L, "taxsysid", 1L, "nsrsbh", null));
        QueryServiceHelper.save("tctb_taxlicense", of("orgid", 21L, "taxsysid", 2L, "nsrsbh", "B"));
        // Dropping the 中国税制 entry with no taxpayer code gives no message, although a permit with a
        // null code matches it.
        assertEquals(List.of(), save(taxOrg(21L, "华东公司", entry(US, "B"))));
        // Changing only the code of the 美国税制 entry from B to C counts as removing the B
        // combination, whose permit gives one message.
        assertEquals(1, save(taxOrg(21L, "华东公司", entry(US, "C"))).size());
    }
}
