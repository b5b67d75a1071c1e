/*
 * Passes a config number to PjConfigService and returns its recru_pjconfig value, or null when no
 * row has that number.
 */
package kd.tsc.recru.business.infra.util;

import kd.tsc.recru.business.domain.config.PjConfigService;

public class CommonUtils {
    public static String getValueByConfigNum(String number) {
        return PjConfigService.getValueByConfig(number);
    }
}
