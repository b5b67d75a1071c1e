/*
 * Checks that getByKey maps comma-separated codes to captions joined by semicolons, and that each
 * combo item's value maps back to its own caption.
 */
package kd.tsc.recru.business.infra.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.field.ComboItem;

public class ChannelConfigUtilTest {
    private final ChannelConfigUtil util = ChannelConfigUtil.getInstance();

    @Test
    public void getByKeyNamesEachKnownCode() {
        assertEquals("内部招聘;发布广告并收取简历;匹配简历", util.getByKey("1,A,C"));
        // Code X and the empty part add nothing, while the repeated 2 gives its caption twice.
        assertEquals("社会招聘;社会招聘;搜索并下载简历", util.getByKey("2,X,,2,B"));
        assertEquals("", util.getByKey(""));
    }

    @Test
    public void comboItemCodesGiveTheirOwnCaptions() {
        for (ComboItem item : Arrays.asList(util.innerComboItem(), util.extComboItem(), util.utilityComboItemA(),
                util.utilityComboItemB(), util.utilityComboItemC())) {
            assertEquals(item.getCaption().getLocaleValue(), util.getByKey(item.getValue()));
        }
    }
}
