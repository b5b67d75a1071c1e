package kd.tsc.recru.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * The project's settings: rows of recru_pjconfig, number to value.
 */
public class PjConfigService {
    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("recru_pjconfig");

    /**
     * @return the value of the config row with this number, null when there is none
     */
    public static String getValueByConfig(String number) {
        DynamicObject config = CONFIG_HELPER.queryOne("value", new QFilter("number", "=", number));
        return config == null ? null : config.getString("value");
    }
}
