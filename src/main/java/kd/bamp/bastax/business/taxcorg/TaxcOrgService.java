/*
 * Clears the shared-cache copy of tax organisation entries, one key per organisation passed in.
 */
package kd.bamp.bastax.business.taxcorg;

import kd.bos.cache.SharedCache;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计税组织服务
 */
public class TaxcOrgService {

    public static final String ENTRY_CACHE_PREFIX = "bastax_taxorg_entry_";

    /**
     * Removes each tax org's entry cache, keyed by the org's id, so later reads load the saved
     * entries again.
     */
    public static void removeTaxOrgEntryCache(DynamicObject[] taxOrgs) {
        for (DynamicObject taxOrg : taxOrgs) {
            // For id 21 the key is bastax_taxorg_entry_21; an empty array removes nothing.
            SharedCache.remove(ENTRY_CACHE_PREFIX + taxOrg.getLong("id"));
        }
    }
}
